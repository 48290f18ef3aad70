/*
 * Turns lobby events into navigation: onLobbyEvent wraps handleLobbyEvent as a collector that
 * opens the game or returns to the menu.
 */
package com.lanrato.ui.screens.lobby

import androidx.navigation.NavController
import com.lanrato.ui.navigation.Routes

/** The collector LobbyScreen hands to collectLatest. */
internal fun onLobbyEvent(navController: NavController): suspend (LobbyEvent) -> Unit =
    { event -> handleLobbyEvent(navController, event) }

internal suspend fun handleLobbyEvent(
    navController: NavController,
    event: LobbyEvent,
) {
    when (event) {
        is LobbyEvent.NavigateToGame -> {
            navController.navigate(Routes.game(event.gameId, event.playerId)) {
                // Removes entries above the menu but keeps the menu, so back leads there.
                popUpTo(Routes.MENU) { inclusive = false }
            }
        }

        LobbyEvent.NavigateToMenu -> {
            navController.navigate(Routes.MENU) {
                // popUpTo(0) inclusive clears the whole back stack before adding the menu.
                popUpTo(0) { inclusive = true }
            }
        }
    }
}
