package com.lanrato.ui.screens.results

import androidx.navigation.NavController
import com.lanrato.ui.navigation.Routes

internal fun handleResultsEvent(navController: NavController, event: ResultsEvent) {
    when (event) {
        ResultsEvent.NavigateToMenu -> {
            // Clear the whole back stack so the menu becomes the new root
            navController.navigate(Routes.MENU) {
                // Index 0 with inclusive pops every entry, so Back from the menu cannot reach
                // results.
                popUpTo(0) { inclusive = true }
            }
        }
    }
}
