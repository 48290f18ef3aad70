package com.lanrato.ui.screens.menu

import androidx.navigation.NavController
import com.lanrato.ui.navigation.Routes

internal fun handleMenuEvent(navController: NavController, event: MenuUiEvent) {
    when (event) {
        // The menu stays below the lobby, so leaving the lobby can return to it.
        is MenuUiEvent.NavigateToLobby -> navController.navigate(Routes.lobby(event.gameId, event.playerId))
        MenuUiEvent.NavigateToAdmin    -> navController.navigate(Routes.ADMIN)
    }
}
