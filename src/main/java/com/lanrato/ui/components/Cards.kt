/*
 * Rounded card surfaces for Compose screens, each built as a modifier chain on a Box that clips to
 * a rounded shape, fills it, outlines it and then pads the content. SurfaceCardBox and HeroCard
 * can be made tappable, while InsetCard never is. PlayerRow reuses SurfaceCardBox to lay out one
 * horizontal row per player. In every chain, padding comes last so the fill, the border and any
 * click area cover the padded space.
 */
package com.lanrato.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.lanrato.ui.theme.Radius
import com.lanrato.ui.theme.hairline
import com.lanrato.ui.theme.hairlineStrong
import com.lanrato.ui.theme.surfaceCard
import com.lanrato.ui.theme.surfaceLow
import com.lanrato.ui.theme.surfaceRaised
import com.lanrato.ui.theme.textHigh
import com.lanrato.ui.theme.violet

/** Generic surface card with a hairline edge. */
@Composable
fun SurfaceCardBox(
    modifier: Modifier = Modifier,
    background: Color = surfaceCard,
    border: Color = hairline,
    radius: Dp = Radius.md,
    padding: Dp = 16.dp,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // The same shape object drives both the clip and the border, so the fill and the outline share
    // identical corners.
    val shape = RoundedCornerShape(radius)
    val base = modifier
        .clip(shape)
        .background(background)
        .border(1.dp, border, shape)
    // Clickable is only attached when a handler is given, so display-only cards get no click
    // handling. Because it sits before padding, the whole card, padding included, is the tap
    // target.
    val clickMod = if (onClick != null) base.clickable(onClick = onClick) else base
    Box(
        modifier = clickMod
            .padding(padding),
    ) { content() }
}

/** The hero card — glow in the accent color + vertical gradient surface + 3-stop gradient edge. */
@Composable
fun HeroCard(
    modifier: Modifier = Modifier,
    accent: Color = violet,
    radius: Dp = Radius.lg,
    padding: Dp = 24.dp,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Shadow is applied before clip so the accent glow spreads around the rounded shape instead of
    // being cut off by it.
    val shape = RoundedCornerShape(radius)
    // Glow tinted with the accent color for both ambient and spot shadows.
    val base = modifier
        .shadow(24.dp, shape, ambientColor = accent, spotColor = accent)
        .clip(shape)
        .background(
            Brush.verticalGradient(
                0f to surfaceRaised,
                1f to surfaceCard,
            ),
        )
        .border(
            1.dp,
            Brush.verticalGradient(
                0f to accent.copy(alpha = 0.35f),
                0.5f to hairlineStrong,
                1f to hairline,
            ),
            shape,
        )
    // Same rule as in SurfaceCardBox: clickable only with a handler, placed before padding so the
    // full card responds.
    val clickMod = if (onClick != null) base.clickable(onClick = onClick) else base
    Box(
        modifier = clickMod
            .padding(padding),
    ) { content() }
}

/** Slightly-inset inner panel used inside cards.
 *  Uses the low surface color for a recessed look against the raised parent. */
@Composable
fun InsetCard(
    modifier: Modifier = Modifier,
    radius: Dp = Radius.sm,
    padding: Dp = 12.dp,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(radius)
    // There is no click parameter here, and the border is drawn before padding, so the content
    // sits 12 dp inside the low-surface fill by default.
    Box(
        modifier = modifier
            .clip(shape)
            .background(surfaceLow)
            .border(1.dp, hairline, shape)
            .padding(padding),
    ) { content() }
}

/** One player in a list: avatar, optional prefix, name and optional trailing control.
 *  The current player gets a violet edge and a selected avatar. */
@Composable
fun PlayerRow(
    name: String,
    avatarEmoji: String,
    modifier: Modifier = Modifier,
    isCurrentPlayer: Boolean = false,
    prefix: (@Composable () -> Unit)? = null,
    suffix: (@Composable () -> Unit)? = null,
) {
    // The row overrides the card's 16 dp padding with 12 dp. Only the border colour changes for
    // the current player; the background stays the default.
    SurfaceCardBox(
        modifier = modifier.fillMaxWidth(),
        border = if (isCurrentPlayer) violet.copy(alpha = 0.5f) else hairline,
        padding = 12.dp,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            AvatarBubble(text = avatarEmoji, selected = isCurrentPlayer)
            prefix?.invoke()
            // Weight 1f makes the name take all the width the avatar, prefix and suffix leave
            // over, which pushes the suffix to the right edge. This works because the Row fills
            // the card width.
            Text(name, Modifier.weight(1f), color = textHigh, style = MaterialTheme.typography.titleMedium)
            suffix?.invoke()
        }
    }
}
