/*
 * Sealed lobby navigation events, so a `when` over them must handle both: open a game with its
 * player, or return to the menu.
 */
package com.lanrato.ui.screens.lobby

sealed class LobbyEvent {
    data class NavigateToGame(val gameId: String, val playerId: String) : LobbyEvent()
    object NavigateToMenu : LobbyEvent()
}
