/*
 * Navigation requests from the menu screen, to a game lobby or the admin screen.
 */
package com.lanrato.ui.screens.menu

sealed class MenuUiEvent {
    data class NavigateToLobby(val gameId: String, val playerId: String) : MenuUiEvent()
    object NavigateToAdmin : MenuUiEvent()
}
