/*
 * Renders the winner banner, marked as the current player's when the winner's id equals playerId.
 */
package com.lanrato.ui.screens.results

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lanrato.data.model.Player

@Composable
internal fun LazyItemScope.WinnerItem(winner: Player, playerId: String) {
    WinnerBanner(winner = winner, isCurrentPlayer = winner.id == playerId)
}
