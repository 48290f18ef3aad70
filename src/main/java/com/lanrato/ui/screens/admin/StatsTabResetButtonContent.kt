/*
 * Picks what appears inside the stats reset button. It shows a 16 dp spinner in errorBright while
 * uiState.isResettingStats is true and the reset label otherwise. The RowScope receiver means it
 * is meant to run inside a button's row content.
 */
package com.lanrato.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanrato.R
import com.lanrato.ui.theme.errorBright

// ── Content of the StatsTab reset button ──────────────────────────────────────

internal class StatsTabResetButtonContent(
    private val uiState: AdminUiState,
) {
    @Composable
    operator fun RowScope.invoke() {
        if (uiState.isResettingStats) {
            CircularProgressIndicator(
                modifier    = Modifier.size(16.dp),
                color       = errorBright,
                strokeWidth = 2.dp
            )
        } else {
            // The label comes from string resources, so it follows the device locale.
            Text(stringResource(R.string.admin_reset_stats))
        }
    }
}
