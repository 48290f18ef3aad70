/*
 * Runs one game screen: on construction it starts two collectors, one on the game stream and one
 * on the player list, which keep a single GameUiState flow current and send one-off navigation
 * through the events flow. Player words are translated into lang through a per-instance cache,
 * while guesses and admin word edits are turned into English before they reach a repository. Each
 * user or admin action launches in viewModelScope, so any unfinished work is cancelled when the
 * view model is cleared.
 */
package com.lanrato.ui.screens.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lanrato.data.SessionManager
import com.lanrato.data.TranslationManager
import com.lanrato.data.model.GameStatus
import com.lanrato.data.repository.AdminRepository
import com.lanrato.data.repository.GameRepository

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GameViewModel(
    private val gameId: String,
    private val playerId: String,
    private val lang: String = "en"
) : ViewModel() {

    private val gameRepo = GameRepository.getInstance()

    /**
     * Maps an original word to its translation in lang. Only translateWord fills it, and a failed
     * translation is not stored, so that word is tried again on the next emission.
     */
    private val wordCache = mutableMapOf<String, String>()

    private val _uiState = MutableStateFlow(GameUiState())
    val uiState: StateFlow<GameUiState> = _uiState.asStateFlow()

    /**
     * Has no replay, so an event emitted while nothing collects is dropped rather than delivered
     * later.
     */
    private val _events = MutableSharedFlow<GameEvent>()
    val events: SharedFlow<GameEvent> = _events.asSharedFlow()

    init {
        observeGame()
        observePlayers()
    }

    private fun observeGame() {
        viewModelScope.launch {
            try {
                gameRepo.observeGame(gameId).collect { game ->
                    if (game.terminated) { SessionManager.exitLobby(); _events.emit(GameEvent.NavigateToMenu); return@collect }
                    if (game.status == GameStatus.FINISHED) {
                        _events.emit(GameEvent.NavigateToResults(gameId, playerId))
                        return@collect
                    }
                    _uiState.value = _uiState.value.copy(
                        activePlayerId = game.activePlayerId,
                        isMyTurn = game.activePlayerId == playerId
                    )
                }
            } catch (e: Exception) {
                // An exception ends the collector, so after this error the game is no longer
                // observed.
                _uiState.value = _uiState.value.copy(errorMessage = e.message)
            }
        }
    }

    private fun observePlayers() {
        viewModelScope.launch {
            try {
                gameRepo.observePlayers(gameId).collect { players ->
                    if (players.isNotEmpty() && players.none { it.id == playerId }) {
                        SessionManager.exitLobby()
                        _events.emit(GameEvent.NavigateToMenu)
                        return@collect
                    }
                    // Words are translated one player at a time through the cache; for example,
                    // the words cat, cat and dog cause two translation calls on the first emission
                    // and none on later ones.
                    if (lang == "en") {
                        _uiState.value = _uiState.value.copy(players = players)
                    } else {
                        val translated = players.map { player ->
                            player.copy(word = translateWord(player.word))
                        }
                        _uiState.value = _uiState.value.copy(players = translated)
                    }
                }
            } catch (e: Exception) {
                // As with the game stream, the player list is no longer observed after this.
                _uiState.value = _uiState.value.copy(errorMessage = e.message)
            }
        }
    }

    private suspend fun translateWord(word: String): String {
        // Blank words skip both the translation call and the cache.
        if (word.isBlank()) return word
        wordCache[word]?.let { return it }
        return try {
            val translated = TranslationManager.translate(word, lang)
            wordCache[word] = translated
            translated
        } catch (_: Exception) { word }
    }

    fun onGuessTextChanged(text: String) {
        // Editing the text hides the result of the previous guess.
        _uiState.value = _uiState.value.copy(guessText = text, lastGuessCorrect = null)
    }

    fun submitGuess() {
        val guess = _uiState.value.guessText.trim()
        if (guess.isBlank()) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSubmitting = true)
            // This translation is attempted even when lang is en; if it fails, the trimmed text is
            // submitted unchanged.
            val englishGuess = try { TranslationManager.translateToEnglish(guess, lang) } catch (_: Exception) { guess }
            // Only a success clears guessText; on failure the typed text stays so it can be sent
            // again.
            gameRepo.submitGuess(gameId, playerId, englishGuess)
                .onSuccess { correct ->
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        guessText = "",
                        lastGuessCorrect = correct
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        errorMessage = e.message
                    )
                }
        }
    }

    fun skipTurn() {
        viewModelScope.launch {
            // lastGuessCorrect is cleared so the previous guess result is not shown after the
            // skip.
            _uiState.value = _uiState.value.copy(lastGuessCorrect = null, isSubmitting = true)
            gameRepo.skipTurn(gameId, playerId)
            _uiState.value = _uiState.value.copy(isSubmitting = false)
        }
    }

    fun leaveGame() {
        viewModelScope.launch {
            // The session is exited before the repository leave call, and navigation is emitted
            // only once that call returns.
            SessionManager.exitLobby()
            gameRepo.leaveGame(gameId, playerId)
            _events.emit(GameEvent.NavigateToMenu)
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    fun unlockTroll(pin: String) {
        viewModelScope.launch {
            val ok = AdminRepository.getInstance().verifyPin(pin)
            // Success clears any earlier PIN error; a wrong PIN leaves trollUnlocked as it was.
            if (ok) _uiState.value = _uiState.value.copy(trollUnlocked = true, trollPinError = null)
            else _uiState.value = _uiState.value.copy(trollPinError = "Wrong PIN")
        }
    }

    fun clearTrollPinError() {
        _uiState.value = _uiState.value.copy(trollPinError = null)
    }

    fun trollSwapWords(id1: String, id2: String) {
        viewModelScope.launch { AdminRepository.getInstance().swapWords(gameId, id1, id2) }
    }

    /**
     * This playerId parameter shadows the field, so the word goes to the chosen player, not to
     * this user.
     */
    fun trollChangeWord(playerId: String, word: String) {
        viewModelScope.launch {
            // The word is translated only when lang is not en, and falls back to the typed word if
            // translation fails.
            val english = if (lang == "en") word else {
                try { TranslationManager.translateToEnglish(word, lang) } catch (_: Exception) { word }
            }
            AdminRepository.getInstance().changeWord(gameId, playerId, english)
        }
    }

    fun trollShuffleWords() {
        viewModelScope.launch { AdminRepository.getInstance().shuffleWords(gameId) }
    }

    fun trollCycleWords() {
        viewModelScope.launch { AdminRepository.getInstance().cycleWords(gameId) }
    }

    fun trollSameWord(word: String) {
        viewModelScope.launch {
            val english = if (lang == "en") word else {
                try { TranslationManager.translateToEnglish(word, lang) } catch (_: Exception) { word }
            }
            AdminRepository.getInstance().giveEveryoneSameWord(gameId, english)
        }
    }

    fun trollSkipTurn() {
        viewModelScope.launch { AdminRepository.getInstance().skipTurn(gameId) }
    }

    /**
     * This playerId is the chosen target, not this user's id.
     */
    fun trollForceActiveTurn(playerId: String) {
        viewModelScope.launch { AdminRepository.getInstance().forceActiveTurn(gameId, playerId) }
    }
}
