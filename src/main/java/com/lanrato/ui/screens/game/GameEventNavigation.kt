package com.lanrato.ui.screens.game

import androidx.navigation.NavController
import com.lanrato.ui.navigation.Routes

internal fun handleGameEvent(navController: NavController, event: GameEvent) {
    when (event) {
        is GameEvent.NavigateToResults -> {
            navController.navigate(Routes.results(event.gameId, event.playerId)) {
                // The game is dropped from the back stack; the menu stays below the results.
                popUpTo(Routes.MENU) { inclusive = false }
            }
        }

        // Clears the whole back stack, as handleResultsEvent does, so the menu is the new root.
        GameEvent.NavigateToMenu -> {
            navController.navigate(Routes.MENU) {
                popUpTo(0) { inclusive = true }
            }
        }
    }
}
