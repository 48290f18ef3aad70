/*
 * Builds a ResultsViewModel from the given game, player and language and ignores the requested
 * class, so the cast assumes a ResultsViewModel was asked for.
 */
package com.lanrato.ui.screens.results

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ResultsViewModelFactory(
    private val gameId: String,
    private val playerId: String,
    private val lang: String = "en"
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ResultsViewModel(gameId, playerId, lang) as T
    }
}
