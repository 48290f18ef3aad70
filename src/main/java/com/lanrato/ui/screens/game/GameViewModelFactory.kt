/*
 * Builds a GameViewModel for one game, player and language, with "en" as the default language.
 */
package com.lanrato.ui.screens.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class GameViewModelFactory(
    private val gameId: String,
    private val playerId: String,
    private val lang: String = "en"
) : ViewModelProvider.Factory {
    /**
     * The requested class is ignored, so asking this factory for any class other than
     * GameViewModel throws ClassCastException where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        GameViewModel(gameId, playerId, lang) as T
}
