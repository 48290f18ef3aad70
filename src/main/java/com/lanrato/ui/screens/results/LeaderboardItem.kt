/*
 * Renders one leaderboard row for the player at index, highlighted when that player's id equals
 * playerId.
 */
package com.lanrato.ui.screens.results

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lanrato.data.model.Player

@Composable
internal fun LazyItemScope.LeaderboardItem(index: Int, items: List<Player>, playerId: String) {
    val player = items[index]
    // Rank is 1-based: index 0 shows rank 1.
    LeaderboardRow(rank = index + 1, player = player, isCurrentPlayer = player.id == playerId)
}
