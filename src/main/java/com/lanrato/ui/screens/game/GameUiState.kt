/*
 * Holds the game screen's state as one immutable value; by default there are no players, the
 * active player id is empty, and lastGuessCorrect is null rather than false.
 */
package com.lanrato.ui.screens.game

import com.lanrato.data.model.Player

data class GameUiState(
    val players:           List<Player> = emptyList(),
    val activePlayerId:    String       = "",
    val isMyTurn:          Boolean      = false,
    val guessText:         String       = "",
    val lastGuessCorrect:  Boolean?     = null,
    val isSubmitting:      Boolean      = false,
    val errorMessage:      String?      = null,
    val trollUnlocked:     Boolean      = false,
    val trollPinError:     String?      = null,
)
