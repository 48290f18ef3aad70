/*
 * Wraps content in a dark-only Material3 theme built from this package's tokens. Outside edit
 * mode, it paints the host Activity's status and navigation bars with BgDeep and requests light
 * bar icons. It then passes the fixed LanraToDark scheme, default Typography and AppShapes to
 * MaterialTheme.
 */
package com.lanrato.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Maps palette tokens to Material roles, and roles not named keep darkColorScheme defaults.
 * onSecondary is the dark CyanTint on bright Cyan.
 */
private val LanraToDark = darkColorScheme(
    primary              = Violet,            // DOMINANT accent
    onPrimary            = OnViolet,
    primaryContainer     = VioletTint,
    onPrimaryContainer   = VioletSoft,

    secondary            = Cyan,              // secondary accent
    onSecondary          = CyanTint,
    secondaryContainer   = CyanTint,
    onSecondaryContainer = CyanSoft,

    tertiary             = Warning,
    onTertiary           = BgBase,

    surface              = BgBase,
    onSurface            = TextHigh,
    surfaceVariant       = SurfaceCard,
    onSurfaceVariant     = TextMid,
    surfaceTint          = Violet,

    outline              = HairlineStrong,
    outlineVariant       = Hairline,

    background           = BgDeep,
    onBackground         = TextHigh,
    error                = Danger,
    onError              = OnViolet,
    errorContainer       = DangerTint,
    onErrorContainer     = OnErrorContainer,

    inverseSurface       = TextHigh,
    inverseOnSurface     = BgDeep,
    scrim                = Color(0xCC000000),  // modal dim, ~80% black
)

// Material3 type scale; components adjust weight and size per use with copy().
val Typography = Typography()

@Composable
fun LanraToTheme(content: @Composable () -> Unit) {
    // Always dark — no light theme
    val view = LocalView.current
    // Layout previews run in edit mode, so the window setup is skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful recomposition, so the bar settings are reapplied
        // whenever this theme recomposes.
        SideEffect {
            // When the context is not an Activity, the as? cast yields null and the block returns
            // without touching any bars.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            window.statusBarColor     = BgDeep.toArgb()
            window.navigationBarColor = BgDeep.toArgb()
            // With both flags false, the bars draw light icons, which stay visible over near-black
            // BgDeep.
            val controller = WindowCompat.getInsetsController(window, view)
            controller.isAppearanceLightStatusBars     = false
            controller.isAppearanceLightNavigationBars = false
        }
    }

    // Radius and Spacing are not passed here, so callers read them directly.
    MaterialTheme(
        colorScheme = LanraToDark,
        typography  = Typography,
        shapes      = AppShapes,
        content     = content,
    )
}
