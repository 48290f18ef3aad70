/*
 * Small stateless Compose pieces that draw section labels, pill badges, label-value chips, colored
 * dots and circular initials bubbles in theme colors. Apart from SectionLabel, each one builds a
 * modifier chain that starts from the caller's modifier, clips to a shape, fills the background,
 * may add a border and then pads. Text and an optional Icon go inside. Clipping comes before the
 * background, so the fill follows the rounded or circular outline. Labels are uppercased in code,
 * so callers may pass mixed case.
 */
package com.lanrato.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanrato.ui.theme.Radius
import com.lanrato.ui.theme.hairlineStrong
import com.lanrato.ui.theme.surfaceCard
import com.lanrato.ui.theme.surfaceHigh
import com.lanrato.ui.theme.textHigh
import com.lanrato.ui.theme.textMid
import com.lanrato.ui.theme.violet
import com.lanrato.ui.theme.violetTint

/**
 * Uppercases the text and draws it in labelMedium, defaulting to the mid text color.
 */
@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier, textColor: Color = textMid) {
    Text(
        text = text.uppercase(),
        modifier = modifier,
        color = textColor,
        style = MaterialTheme.typography.labelMedium
    )
}

@Composable
fun PillBadge(
    text: String,
    modifier: Modifier = Modifier,
    background: Color = violetTint,
    foreground: Color = violet,
    border: Color? = null,
    icon: ImageVector? = null
) {
    // The chain is held in a var so the border can be appended only when one is given; clip
    // precedes background so the fill takes the pill shape.
    var m = modifier
        .clip(RoundedCornerShape(Radius.pill))
        .background(background)
    // The border is added before padding, so it traces the outer pill edge rather than the inset
    // content.
    if (border != null) m = m.border(1.dp, border, RoundedCornerShape(Radius.pill))
    // With an icon the horizontal padding drops from 10dp to 8dp; vertical padding stays at 4dp.
    m = m.padding(horizontal = if (icon != null) 8.dp else 10.dp, vertical = 4.dp)

    Row(modifier = m, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        if (icon != null) {
            // The icon is decorative, with no content description, and is tinted with the same
            // foreground color as the text.
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(12.dp), tint = foreground)
        }
        Text(
            text = text.uppercase(),
            color = foreground,
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
        )
    }
}

/**
 * Shows an uppercased label in textMid, then the value as given in bold valueColor, spaced 8dp
 * apart inside a bordered rounded box.
 */
@Composable
fun StatChip(label: String, value: String, modifier: Modifier = Modifier, valueColor: Color = violet) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.sm))
            .background(surfaceHigh)
            .border(1.dp, hairlineStrong, RoundedCornerShape(Radius.sm))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = label.uppercase(),
            color = textMid,
            style = MaterialTheme.typography.labelSmall
        )
        Text(
            text = value,
            color = valueColor,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
        )
    }
}

/**
 * size is a whole number of dp, so the default 8 gives an 8dp circle.
 */
@Composable
fun Dot(modifier: Modifier = Modifier, color: Color = violet, size: Int = 8) {
    Box(
        modifier = modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(color)
    )
}

@Composable
fun AvatarBubble(
    text: String,
    modifier: Modifier = Modifier,
    size: Int = 40,
    color: Color = violet,
    selected: Boolean = false,
    background: Color = surfaceCard
) {
    // When selected, the accent color at 15% alpha replaces the given background and a 2dp border
    // at 60% alpha replaces the 1dp hairline.
    val bg = if (selected) color.copy(alpha = 0.15f) else background
    val borderColor = if (selected) color.copy(alpha = 0.6f) else hairlineStrong
    Box(
        modifier = modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(bg)
            .border(if (selected) 2.dp else 1.dp, borderColor, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textHigh,
            style = MaterialTheme.typography.titleMedium.copy(
                fontSize = (size * 0.45f).sp,
                fontWeight = FontWeight.Bold
            )
        )
    }
}
