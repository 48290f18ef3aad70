/*
 * Defines the app's palette as top-level Compose Color constants in 0xAARRGGBB form: dark
 * surfaces, translucent hairlines, a violet and a cyan accent, text shades and status colors. A
 * second group of aliases holds these same values under other names, so changing a base token
 * changes every alias that refers to it. Theme.kt maps these tokens onto Material roles.
 */
package com.lanrato.ui.theme

import androidx.compose.ui.graphics.Color

// ── Base surfaces ─────────────────────────────────────────────────────────
val BgDeep        = Color(0xFF07070B)   // app background
val BgBase        = Color(0xFF0B0B12)   // surface
/**
 * From SurfaceLow through SurfaceHigh, each step is lighter, rising from 0x11 to 0x26 per channel.
 */
val SurfaceLow    = Color(0xFF111118)
val SurfaceCard   = Color(0xFF161620)
val SurfaceRaised = Color(0xFF1E1E2A)
val SurfaceHigh   = Color(0xFF262635)

// Hairlines
val Hairline       = Color(0x14FFFFFF)  // ~8% white
val HairlineStrong = Color(0x29FFFFFF)  // ~16% white

// ── Violet — the primary accent ───────────────────────────────────────────
val Violet        = Color(0xFF8B5CF6)
val VioletSoft    = Color(0xFFB69CFF)
val VioletDeep    = Color(0xFF6D40D9)
/**
 * Violet's RGB with alpha 0x33, about 20% opacity, so it tints whatever lies beneath.
 */
val VioletGlow    = Color(0x338B5CF6)
val VioletTint    = Color(0xFF1B1130)
/**
 * Opaque white; Theme.kt also uses it as onError.
 */
val OnViolet      = Color(0xFFFFFFFF)

// ── Cyan — the secondary accent ───────────────────────────────────────────
val Cyan          = Color(0xFF22D3EE)
val CyanSoft      = Color(0xFF67E8F9)
val CyanDeep      = Color(0xFF0E9AB0)
val CyanTint      = Color(0xFF062A30)

// ── Text ──────────────────────────────────────────────────────────────────
val TextHigh      = Color(0xFFF5F5F7)   // primary
val TextMid       = Color(0xFFB6B6C2)   // secondary
val TextLow       = Color(0xFF6E6E7A)   // tertiary
val TextDim       = Color(0xFF45454F)

// ── Semantic ──────────────────────────────────────────────────────────────
val Danger        = Color(0xFFFF5970)
val DangerTint    = Color(0xFF2A0E14)
val Success       = Color(0xFF34D399)
val SuccessTint   = Color(0xFF0A2A1E)
val Warning       = Color(0xFFFBBF24)
val Info          = Color(0xFF60A5FA)

// ── Backwards-compatible aliases ──────────────────────────────────────────
val VantaBlack        = BgDeep
val SurfaceDark       = BgBase
val Gold              = Violet
val GoldDim           = VioletDeep
val GoldContainer     = VioletTint
val GoldOnContainer   = VioletSoft
val OrangeBright      = Cyan
val OrangeContainer   = CyanTint
val OrangeOnContainer = CyanSoft
val OnDark            = TextHigh
val OnDarkMuted       = TextMid
val OnDarkSubtle      = TextLow
val SurfaceElevated   = SurfaceHigh
val ErrorBright       = Danger
val ErrorContainer    = DangerTint
/**
 * This has no base token. The dark scheme's onErrorContainer uses it.
 */
val OnErrorContainer  = Color(0xFFFFCDD2)
val GreenBright       = Success
val GreenContainer    = SuccessTint
