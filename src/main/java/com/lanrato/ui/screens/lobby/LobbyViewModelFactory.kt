/*
 * Builds a LobbyViewModel with the given ids whatever modelClass is asked for, hence the unchecked
 * cast.
 */
package com.lanrato.ui.screens.lobby

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LobbyViewModelFactory(
    private val gameId: String,
    private val playerId: String
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        LobbyViewModel(gameId, playerId) as T
}
