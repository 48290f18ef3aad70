/*
 * Provides the app's shared button composables. PrimaryButton and SecondaryButton differ only in
 * the surface modifier and label color they hand to the private ButtonBox. ButtonBox applies the
 * common height, dimming, clipping, click handling and padding, and both buttons draw their text
 * through ButtonLabel. IconChip and TrollChip build their own boxes for a round icon button and a
 * small gold chip.
 */
package com.lanrato.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanrato.ui.theme.OnViolet
import com.lanrato.ui.theme.Radius
import com.lanrato.ui.theme.gold
import com.lanrato.ui.theme.goldContainer
import com.lanrato.ui.theme.hairlineStrong
import com.lanrato.ui.theme.surfaceCard
import com.lanrato.ui.theme.textHigh
import com.lanrato.ui.theme.violet
import com.lanrato.ui.theme.violetDeep

/** Main call to action: a horizontal accent gradient. While loading, a spinner replaces the label. */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    icon: ImageVector? = null,
    accent: Color = violet,
    accentEnd: Color = violetDeep,
    onAccent: Color = OnViolet,
) {
    // The gradient runs from accent on the left to accentEnd on the right, behind corners of
    // Radius.md.
    ButtonBox(
        onClick = onClick,
        modifier = modifier,
        surface = Modifier.background(Brush.horizontalGradient(listOf(accent, accentEnd)), RoundedCornerShape(Radius.md)),
        // A loading button stays at full strength even though callers disable it meanwhile.
        enabled = enabled,
        dimmed = !enabled && !isLoading,
    ) {
        // Only the content changes while loading. Taps still follow enabled, so a caller that
        // wants to block them passes enabled = false as well.
        if (isLoading) {
            // 22 dp fits in the 24 dp left by the 48 dp minimum height minus 12 dp of padding at
            // the top and bottom.
            CircularProgressIndicator(modifier = Modifier.size(22.dp), color = onAccent, strokeWidth = 2.dp)
        } else {
            ButtonLabel(text, icon, onAccent)
        }
    }
}

/** Quiet button on the card surface with a hairline edge. */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector? = null,
    foreground: Color = textHigh,
) {
    // Unlike PrimaryButton there is no loading state, so disabled always means dimmed.
    ButtonBox(
        onClick = onClick,
        modifier = modifier,
        surface = Modifier
            .background(surfaceCard, RoundedCornerShape(Radius.md))
            .border(1.dp, hairlineStrong, RoundedCornerShape(Radius.md)),
        enabled = enabled,
        dimmed = !enabled,
    ) {
        ButtonLabel(text, icon, foreground)
    }
}

/**
 * enabled decides whether taps register, and dimmed only decides the 0.45 alpha. They are separate
 * so that a loading PrimaryButton can be disabled yet drawn at full strength.
 */
@Composable
private fun ButtonBox(
    onClick: () -> Unit,
    modifier: Modifier,
    surface: Modifier,
    enabled: Boolean,
    dimmed: Boolean,
    content: @Composable () -> Unit,
) {
    // The surface sits after alpha so a dimmed button fades as a whole. Clip comes before clickable
    // so the ripple keeps the rounded shape; padding comes last so the whole button takes taps.
    Box(
        modifier = modifier
            .heightIn(min = 48.dp)
            .alpha(if (dimmed) 0.45f else 1f)
            .then(surface)
            .clip(RoundedCornerShape(Radius.md))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) { content() }
}

@Composable
private fun ButtonLabel(text: String, icon: ImageVector?, color: Color) {
    // When an icon is given, it sits 8 dp before the text, and both are centred vertically.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The icon has no content description because the text beside it already labels the
        // button. It takes the label's color.
        if (icon != null) Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = color)
        Text(
            text = text,
            color = color,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/** Round icon button; danger tints it in the danger color. */
@Composable
fun IconChip(
    imageVector: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    danger: Boolean = false,
) {
    // Fully qualified because the danger parameter shadows the theme color of the same name.
    val tint = if (danger) com.lanrato.ui.theme.danger else textHigh
    // In danger mode the fill is the tint at 12 percent alpha and the border at 50 percent. clip
    // comes before background and clickable, so both the fill and the ripple are circular.
    Box(
        modifier = modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(if (danger) tint.copy(alpha = 0.12f) else surfaceCard)
            .border(1.dp, if (danger) tint.copy(alpha = 0.5f) else hairlineStrong, CircleShape)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The 18 dp icon leaves 11 dp on each side inside the 40 dp chip.
        Icon(imageVector, contentDescription = contentDescription, modifier = Modifier.size(18.dp), tint = tint)
    }
}

/** Small gold action chip of the admin troll panel. */
@Composable
fun TrollChip(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // There is no enabled parameter, so the chip always takes taps. It is clipped before the fill
    // and the ripple, and padding comes last so the whole chip is the tap target.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.xs))
            .background(goldContainer)
            .border(1.dp, gold.copy(alpha = 0.4f), RoundedCornerShape(Radius.xs))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = gold, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium)
    }
}
