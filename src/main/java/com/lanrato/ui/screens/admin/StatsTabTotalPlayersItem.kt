/*
 * Shows the total players count from uiState.stats as one StatRow inside a lazy list item.
 */
package com.lanrato.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanrato.R

// ── Total players row of the StatsTab list ────────────────────────────────────

internal class StatsTabTotalPlayersItem(
    private val uiState: AdminUiState,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // toString applies no digit grouping, so 12345 appears as "12345".
        StatRow(stringResource(R.string.admin_total_players), uiState.stats.totalPlayers.toString())
    }
}
