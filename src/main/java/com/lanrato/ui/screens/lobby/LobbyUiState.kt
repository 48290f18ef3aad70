/*
 * Immutable lobby state the screen renders; the defaults describe an empty, idle lobby where this
 * player is not the host.
 */
package com.lanrato.ui.screens.lobby

import com.lanrato.data.model.Player

data class LobbyUiState(
    val players: List<Player> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val isCurrentPlayerHost: Boolean = false
)
