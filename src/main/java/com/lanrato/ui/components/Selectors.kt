/*
 * Provides two stateless selection controls for Compose screens: a generic chip row that picks one
 * value from a list, and an integer stepper bounded by a minimum and a maximum. Neither control
 * keeps its own selection. The caller passes the current value in, receives changes through a
 * callback, and must recompose with the new value before the highlight or the number changes. Both
 * controls use the theme's pill shape, translucent surface fill and strong hairline border, and
 * the stepper draws its two arrow buttons through a private circular icon button.
 */
package com.lanrato.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanrato.ui.theme.Radius
import com.lanrato.ui.theme.hairlineStrong
import com.lanrato.ui.theme.surfaceHigh
import com.lanrato.ui.theme.textHigh
import com.lanrato.ui.theme.textLow
import com.lanrato.ui.theme.textMid
import com.lanrato.ui.theme.violet
import com.lanrato.ui.theme.violetTint

/**
 * Horizontally scrolling row of pill-shaped chips; the selected one is highlighted.
 */
@Composable
fun <T> ChipSelector(
    options: List<Pair<T, String>>,
    selected: T,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    accent: Color = violet,
    accentTint: Color = violetTint
) {
    // Only the chips near the viewport are composed. Options are laid out in list order with 8dp
    // gaps between them.
    LazyRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each pair is destructured into the value, which is compared with selected, and the label
        // text that is shown. If two options share a value that equals selected, both chips appear
        // highlighted.
        items(options) { (value, label) ->
            val isSel = value == selected
            // Each of the three colors animates on its own when the selection moves, so a
            // deselected chip fades out while the newly selected one fades in instead of jumping.
            val bg by animateColorAsState(
                if (isSel) accentTint else surfaceHigh.copy(alpha = 0.7f),
                label = "chip-bg"
            )
            val border by animateColorAsState(
                if (isSel) accent.copy(alpha = 0.6f) else hairlineStrong,
                label = "chip-border"
            )
            val labelColor by animateColorAsState(
                if (isSel) accent else textMid,
                label = "chip-label"
            )

            // Clipping comes before background and clickable, so the fill and the press ripple
            // stay inside the pill. Tapping calls onSelect even on the chip that is already
            // selected.
            Box(
                modifier = Modifier
                    .height(36.dp)
                    .clip(RoundedCornerShape(Radius.pill))
                    .background(bg)
                    .border(1.dp, border, RoundedCornerShape(Radius.pill))
                    .clickable { onSelect(value) }
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = label,
                    color = labelColor,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }
}

/**
 * Pill-shaped stepper that changes an integer by one within [min] and [max].
 */
@Composable
fun Stepper(
    value: Int,
    min: Int,
    max: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    color: Color = violet,
    unit: String? = null
) {
    // The 4dp padding sits inside the border and keeps the round buttons away from the pill's
    // edge.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(surfaceHigh.copy(alpha = 0.7f))
            .border(1.dp, hairlineStrong, RoundedCornerShape(Radius.pill))
            .padding(4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(0.dp)
    ) {
        // The down button is disabled at min, and the check inside the lambda repeats that bound
        // so onValueChange never receives a value below min. For example, with min 1 and value 1,
        // a tap does nothing.
        StepperIconButton(Icons.Default.KeyboardArrowDown, value > min, color) {
            if (value > min) onValueChange(value - 1)
        }
        // The text has a fixed width, 70dp with a unit and 44dp without, so the buttons do not
        // shift as the digit count changes. A long unit or number gets no extra room.
        Text(
            text = if (unit != null) "$value $unit" else "$value",
            modifier = Modifier
                .width(if (unit != null) 70.dp else 44.dp)
                .padding(horizontal = 4.dp),
            color = textHigh,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
        )
        // This mirrors the down button and is disabled once value reaches max. For example, value
        // 9 with max 10 can step once to 10 and no further.
        StepperIconButton(Icons.Default.KeyboardArrowUp, value < max, color) {
            if (value < max) onValueChange(value + 1)
        }
    }
}

/**
 * Round 36dp button whose tint and faint fill follow enabled. When disabled, it shows the
 * low-emphasis text color on a transparent background and ignores taps.
 */
@Composable
private fun StepperIconButton(
    icon: ImageVector,
    enabled: Boolean,
    color: Color,
    onClick: () -> Unit
) {
    val tint = if (enabled) color else textLow
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(if (enabled) color.copy(alpha = 0.12f) else Color.Transparent)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The null content description leaves the arrow icon unlabeled for accessibility services.
        Icon(icon, null, Modifier.size(20.dp), tint = tint)
    }
}
