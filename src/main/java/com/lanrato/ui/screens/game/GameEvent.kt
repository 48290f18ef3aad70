/*
 * Models the game screen's navigation events: to results, carrying the game and player ids, or to
 * the menu.
 */
package com.lanrato.ui.screens.game

sealed class GameEvent {
    data class NavigateToResults(val gameId: String, val playerId: String) : GameEvent()
    object NavigateToMenu : GameEvent()
}
