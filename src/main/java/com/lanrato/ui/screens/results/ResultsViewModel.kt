/*
 * Drives the game results screen. On creation it collects the game's players from the repository,
 * translates each player's word unless the language is "en", sorts the players by score (highest
 * first) and publishes them as UI state. Translations are cached in this view model, and a word
 * whose translation fails is shown untranslated. Leaving exits the lobby, leaves the game and then
 * emits a one-time navigation event.
 */
package com.lanrato.ui.screens.results

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanrato.data.SessionManager
import com.lanrato.data.TranslationManager
import com.lanrato.data.model.Player
import com.lanrato.data.repository.GameRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ResultsViewModel(
    private val gameId: String,
    private val playerId: String,
    private val lang: String = "en"
) : ViewModel() {

    private val gameRepo = GameRepository.getInstance()

    private val wordCache = mutableMapOf<String, String>()

    private val _uiState = MutableStateFlow(ResultsUiState())
    val uiState: StateFlow<ResultsUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, a navigation event emitted while nobody is collecting is dropped.
     */
    private val _events = MutableSharedFlow<ResultsEvent>()
    val events: SharedFlow<ResultsEvent> = _events.asSharedFlow()

    init {
        observePlayers()
    }

    private fun observePlayers() {
        viewModelScope.launch {
            try {
                // If the flow throws, collection stops for good: the message goes into state and
                // no later player updates arrive.
                gameRepo.observePlayers(gameId).collect { players ->
                    val translatedPlayers = if (lang == "en") players else {
                        players.map { player ->
                            player.copy(
                                word = translateWord(player.word)
                            )
                        }
                    }
                    _uiState.value = _uiState.value.copy(
                        players = translatedPlayers.sortedByDescending { it.score }
                    )
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(error = e.message)
            }
        }
    }

    private suspend fun translateWord(word: String): String {
        if (word.isBlank()) return word
        // A cache hit skips the network call; failed translations are never cached, so the next
        // player update tries them again.
        wordCache[word]?.let { return it }
        return try {
            val translated = TranslationManager.translate(word, lang)
            wordCache[word] = translated
            translated
        } catch (_: Exception) {
            word
        }
    }

    fun backToMenu() {
        viewModelScope.launch {
            SessionManager.exitLobby()
            // The navigation event is sent only after both leave calls return, so if either
            // throws, no navigation happens.
            gameRepo.leaveGame(gameId, playerId)
            _events.emit(ResultsEvent.NavigateToMenu)
        }
    }

    fun leaveGame() = backToMenu()

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
}
