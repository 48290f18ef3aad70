package com.lanrato.ui.theme

// ── Lower-case aliases ────────────────────────────────────────────────────
// Kept apart from Color.kt: on the JVM, bgDeep and BgDeep would both compile to getBgDeep() in
// one file class.
val bgDeep            = BgDeep
val surfaceLow        = SurfaceLow
val surfaceCard       = SurfaceCard
val surfaceRaised     = SurfaceRaised
val surfaceHigh       = SurfaceHigh
val hairline          = Hairline
val hairlineStrong    = HairlineStrong
val violet            = Violet
val violetSoft        = VioletSoft
val violetDeep        = VioletDeep
val violetTint        = VioletTint
val cyan              = Cyan
val cyanDeep          = CyanDeep
val cyanTint          = CyanTint
val textHigh          = TextHigh
val textMid           = TextMid
val textLow           = TextLow
val danger            = Danger
val success           = Success
val successTint       = SuccessTint
val warning           = Warning
val gold              = Gold
val goldContainer     = GoldContainer
val greenContainer    = GreenContainer
val errorBright       = ErrorBright
val onDarkMuted       = OnDarkMuted
val onDarkSubtle      = OnDarkSubtle
