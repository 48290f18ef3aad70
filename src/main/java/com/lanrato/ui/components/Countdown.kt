/*
 * Draws a circular countdown dial: a ring whose arc shrinks as time runs out, with the remaining
 * time as m:ss text and an optional label in the middle. The arc length and the color are both
 * animated, so each new remainingSeconds value tweens the arc and the color rather than jumping.
 * The text shares the arc's animated color.
 */
package com.lanrato.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.lanrato.ui.theme.danger
import com.lanrato.ui.theme.hairlineStrong
import com.lanrato.ui.theme.surfaceCard
import com.lanrato.ui.theme.surfaceRaised
import com.lanrato.ui.theme.textMid
import com.lanrato.ui.theme.violet
import com.lanrato.ui.theme.warning

@Composable
fun CountdownDial(
    remainingSeconds: Int,
    totalSeconds: Int,
    modifier: Modifier = Modifier,
    color: Color = violet,
    size: Int = 140,
    label: String? = null,
) {
    // Remaining over total, clamped to 0..1. For example, 30 of 60 gives 0.5, which sweeps 180°. A
    // negative remaining value counts as 0, a remaining value above the total gives a full ring,
    // and a total of zero or less gives an empty ring.
    val fraction by animateFloatAsState(
        targetValue = if (totalSeconds > 0) (remainingSeconds.coerceAtLeast(0).toFloat() / totalSeconds).coerceIn(0f, 1f) else 0f,
        label = "countdown-fraction",
    )
    // Color shifts with the remaining time: the given color, then warning
    // from 15 seconds down, then danger from 5 seconds down.
    val animatedColor by animateColorAsState(
        targetValue =
            when {
                // Must come before the 15-second branch, since any value up to 5 also passes that
                // test.
                remainingSeconds <= 5 -> danger
                remainingSeconds <= 15 -> warning
                else -> color
            },
        label = "countdown-color",
    )

    // Circular bed filled with a radial gradient from the raised surface
    // at the center to the card surface at the rim.
    Box(
        modifier =
            modifier
                .size(size.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        colorStops = arrayOf(0f to surfaceRaised, 1f to surfaceCard),
                    ),
                ),
        contentAlignment = Alignment.Center,
    ) {
        // The canvas is 8 dp smaller than the bed, leaving a 4 dp margin on each side. The stroke
        // is centered on the arc's bounds, so this margin keeps it from being cut off by the
        // circular clip.
        Canvas(Modifier.size((size - 8).dp)) {
            // Track ring.
            drawArc(
                color = hairlineStrong,
                startAngle = -90f,
                sweepAngle = 360f,
                useCenter = false,
                style = Stroke(width = 8f, cap = StrokeCap.Round),
            )
            // Progress arc.
            drawArc(
                color = animatedColor,
                startAngle = -90f,
                sweepAngle = fraction * 360f,
                useCenter = false,
                style = Stroke(width = 8f, cap = StrokeCap.Round),
            )
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                formatTime(remainingSeconds),
                color = animatedColor,
                style = MaterialTheme.typography.displaySmall,
            )
            // Omitted entirely when null, so the time text stays alone at the center.
            if (label != null) Text(label.uppercase(), color = textMid, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * Negative input shows as 0:00, and minutes are not capped. For example, 125 gives "2:05" and 3600
 * gives "60:00".
 */
private fun formatTime(seconds: Int): String {
    val s = seconds.coerceAtLeast(0)
    return "%d:%02d".format(s / 60, s % 60)
}
