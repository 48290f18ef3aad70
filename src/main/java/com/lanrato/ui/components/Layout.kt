package com.lanrato.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.lanrato.ui.theme.bgDeep
import com.lanrato.ui.theme.textHigh

/** Full-screen app background: near black with a faint wash of the accent from the top. */
@Composable
fun AppBackground(accent: Color, content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bgDeep)
            .background(Brush.verticalGradient(0f to accent.copy(alpha = 0.14f), 0.45f to Color.Transparent)),
    ) { content() }
}

/** Top bar: an optional leading icon chip, an optional title and trailing actions. */
@Composable
fun AppTopBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    leadingIcon: ImageVector? = null,
    leadingDescription: String? = null,
    onLeadingClick: () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (leadingIcon != null) {
            IconChip(imageVector = leadingIcon, contentDescription = leadingDescription, onClick = onLeadingClick)
        }
        // The title takes the spare width, so the actions always sit at the far end.
        Text(
            text = title.orEmpty(),
            modifier = Modifier.weight(1f),
            color = textHigh,
            maxLines = 1,
            style = MaterialTheme.typography.titleLarge,
        )
        actions()
    }
}
