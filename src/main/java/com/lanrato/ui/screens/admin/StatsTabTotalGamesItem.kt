/*
 * Shows the total games count from uiState.stats as one StatRow inside a lazy list item.
 */
package com.lanrato.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanrato.R

// ── Total games row of the StatsTab list ──────────────────────────────────────

internal class StatsTabTotalGamesItem(
    private val uiState: AdminUiState,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // toString applies no digit grouping, so 12345 appears as "12345".
        StatRow(stringResource(R.string.admin_total_games),   uiState.stats.totalGames.toString())
    }
}
