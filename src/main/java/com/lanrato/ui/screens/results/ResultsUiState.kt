/*
 * Immutable state holding a player list and an optional error, both empty by default.
 */
package com.lanrato.ui.screens.results

import com.lanrato.data.model.Player

data class ResultsUiState(
    val players: List<Player> = emptyList(),
    val error: String? = null
)
