/*
 * Holds the admin screen's state and turns admin actions into repository calls. Repository streams
 * for words, stats, banned names and active games are collected into one AdminUiState flow. Each
 * action launches in viewModelScope and reports back only through the error, successMessage or
 * busy flags of that same state; clearError and clearSuccessMessage reset those messages. The
 * troll actions act on the game chosen with selectTrollGame and read its id from state, so that
 * call must come first.
 */
package com.lanrato.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanrato.data.TranslationManager
import com.lanrato.data.repository.AdminRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * lang is a language code; when it is not "en", words typed into trollChangeWord and trollSameWord
 * are translated to English before being written.
 */
class AdminViewModel(private val lang: String = "en") : ViewModel() {

    private val adminRepo = AdminRepository.getInstance()

    // ── UI State ───────────────────────────────────────────────────────────────

    private val _uiState = MutableStateFlow(AdminUiState())
    /**
     * Every change is a read-copy-write of _uiState.value, so each update replaces only the fields
     * named in its copy call and keeps the rest.
     */
    val uiState: StateFlow<AdminUiState> = _uiState.asStateFlow()

    /**
     * These jobs are kept so that choosing another game can cancel the previous game's collectors,
     * which would otherwise keep writing the old game's players and turn into state.
     */
    private var trollPlayersJob: Job? = null
    private var trollGameJob: Job? = null

    /**
     * These four collectors live as long as the ViewModel, and each replaces only its own field,
     * so the lists and stats stay current without any explicit refresh.
     */
    init {
        viewModelScope.launch {
            adminRepo.wordList.collect { words ->
                _uiState.value = _uiState.value.copy(words = words)
            }
        }
        viewModelScope.launch {
            adminRepo.stats.collect { stats ->
                _uiState.value = _uiState.value.copy(stats = stats)
            }
        }
        viewModelScope.launch {
            adminRepo.bannedNames.collect { names ->
                _uiState.value = _uiState.value.copy(bannedNames = names)
            }
        }
        viewModelScope.launch {
            adminRepo.observeAllActiveGames().collect { games ->
                _uiState.value = _uiState.value.copy(games = games)
            }
        }
    }

    // ── Word List ──────────────────────────────────────────────────────────────

    fun addWord(word: String) {
        // Blank input is dropped silently here, unlike sendNotification, which reports blank
        // fields as an error.
        if (word.isBlank()) return
        viewModelScope.launch {
            // Only failures touch state here; a successful add shows up through the wordList
            // collector started in init.
            adminRepo.addWord(word).onFailure { e ->
                _uiState.value = _uiState.value.copy(error = e.message)
            }
        }
    }

    fun removeWord(word: String) {
        viewModelScope.launch {
            adminRepo.removeWord(word).onFailure { e ->
                _uiState.value = _uiState.value.copy(error = e.message)
            }
        }
    }

    // ── Banned names ───────────────────────────────────────────────────────────

    fun addBannedName(name: String) {
        if (name.isBlank()) return
        viewModelScope.launch {
            adminRepo.addBannedName(name).onFailure { e ->
                _uiState.value = _uiState.value.copy(error = e.message)
            }
        }
    }

    fun removeBannedName(name: String) {
        viewModelScope.launch {
            adminRepo.removeBannedName(name).onFailure { e ->
                _uiState.value = _uiState.value.copy(error = e.message)
            }
        }
    }

    // ── Stats reset ────────────────────────────────────────────────────────────

    fun resetStats() {
        viewModelScope.launch {
            // The flag stays true until the Result arrives, and both branches below set it back to
            // false.
            _uiState.value = _uiState.value.copy(isResettingStats = true)
            adminRepo.resetStats()
                .onSuccess {
                    _uiState.value = _uiState.value.copy(
                        isResettingStats = false,
                        successMessage = "Stats reset"
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isResettingStats = false,
                        error = e.message
                    )
                }
        }
    }

    // ── Notifications ──────────────────────────────────────────────────────────

    fun sendNotification(title: String, message: String, mode: NotifMode, expiresAtMs: Long = 0L) {
        // Validation runs before anything is launched, so rejected input never sets
        // isSendingNotif.
        if (title.isBlank() || message.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Title and message required")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSendingNotif = true)
            // With BOTH, a failed in-app announcement sets this flag, and push is then not
            // attempted, so the error shown is the first one.
            var failed = false
            if (mode == NotifMode.IN_APP || mode == NotifMode.BOTH) {
                adminRepo.sendAnnouncement(title, message, expiresAtMs)
                    .onFailure { e ->
                        failed = true
                        _uiState.value = _uiState.value.copy(error = e.message)
                    }
            }
            // Push is skipped once the in-app announcement has failed
            if ((mode == NotifMode.PUSH || mode == NotifMode.BOTH) && !failed) {
                adminRepo.sendPushNotification(title, message)
                    .onFailure { e ->
                        failed = true
                        _uiState.value = _uiState.value.copy(error = e.message)
                    }
            }
            // This runs on every path; on failure successMessage becomes null, which also clears
            // any earlier success text.
            _uiState.value = _uiState.value.copy(
                isSendingNotif = false,
                successMessage = if (!failed) "Notification sent" else null
            )
        }
    }

    // ── Stale games cleanup ────────────────────────────────────────────────────

    fun cleanupStaleGames() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isCleaningUpGames = true)
            // The count picks the wording: 0 gives "No stale games to clean up", 1 gives "Deleted
            // 1 stale game" and 3 gives "Deleted 3 stale games".
            adminRepo.cleanupStaleGames()
                .onSuccess { deleted ->
                    val msg = if (deleted > 0) "Deleted $deleted stale game${if (deleted == 1) "" else "s"}" else "No stale games to clean up"
                    _uiState.value = _uiState.value.copy(isCleaningUpGames = false, successMessage = msg)
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(isCleaningUpGames = false, error = e.message ?: "Cleanup failed")
                }
        }
    }

    // ── Current games management ───────────────────────────────────────────────

    fun kickPlayer(gameId: String, playerId: String) {
        viewModelScope.launch {
            adminRepo.kickPlayer(gameId, playerId)
        }
    }

    fun terminateGame(gameId: String) {
        viewModelScope.launch {
            adminRepo.terminateGame(gameId).onFailure { e ->
                _uiState.value = _uiState.value.copy(error = e.message)
            }
        }
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    fun clearError() {
        // StateFlow emits only values that differ from the current one, so the error must be
        // cleared before the same message can be shown again as a new state.
        _uiState.value = _uiState.value.copy(error = null)
    }

    fun clearSuccessMessage() {
        // Needed for the same reason as clearError: an identical success message set twice in a
        // row would not emit again.
        _uiState.value = _uiState.value.copy(successMessage = null)
    }

    // ── Troll mode ──────────────────────────────────────────────────────────

    fun selectTrollGame(gameId: String?) {
        // Both old collectors are cancelled and the game's players and active id are reset before
        // anything new starts, so data from two games never mixes; passing null only deselects.
        trollPlayersJob?.cancel()
        trollGameJob?.cancel()
        _uiState.value = _uiState.value.copy(
            trollGameId = gameId,
            trollPlayers = emptyList(),
            trollActivePlayerId = ""
        )
        if (gameId == null) return

        // Players and the active player id come from two separate streams, and each job is stored
        // so the next selection can cancel it.
        trollPlayersJob = viewModelScope.launch {
            adminRepo.observeGamePlayers(gameId).collect { players ->
                _uiState.value = _uiState.value.copy(trollPlayers = players)
            }
        }
        trollGameJob = viewModelScope.launch {
            adminRepo.observeGameActivePlayer(gameId).collect { activeId ->
                _uiState.value = _uiState.value.copy(trollActivePlayerId = activeId)
            }
        }
    }

    fun trollSwapWords(id1: String, id2: String) {
        // Each troll action takes the game from state and returns without any feedback when no
        // game is selected.
        val gameId = _uiState.value.trollGameId ?: return
        viewModelScope.launch {
            adminRepo.swapWords(gameId, id1, id2)
                .onSuccess { _uiState.value = _uiState.value.copy(successMessage = "Words swapped!") }
                .onFailure { e -> _uiState.value = _uiState.value.copy(error = e.message) }
        }
    }

    fun trollChangeWord(playerId: String, newWord: String) {
        val gameId = _uiState.value.trollGameId ?: return
        viewModelScope.launch {
            // If translation throws, the word is sent exactly as typed. For example, with lang
            // "de" and a failing translation, the raw word is stored.
            val englishWord = if (lang == "en") newWord else {
                try { TranslationManager.translateToEnglish(newWord, lang) } catch (e: Exception) { newWord }
            }
            adminRepo.changeWord(gameId, playerId, englishWord)
                .onSuccess { _uiState.value = _uiState.value.copy(successMessage = "Word changed!") }
                .onFailure { e -> _uiState.value = _uiState.value.copy(error = e.message) }
        }
    }

    fun trollShuffleWords() {
        val gameId = _uiState.value.trollGameId ?: return
        viewModelScope.launch {
            adminRepo.shuffleWords(gameId)
                .onSuccess { _uiState.value = _uiState.value.copy(successMessage = "Words shuffled!") }
                .onFailure { e -> _uiState.value = _uiState.value.copy(error = e.message) }
        }
    }

    fun trollCycleWords() {
        val gameId = _uiState.value.trollGameId ?: return
        viewModelScope.launch {
            adminRepo.cycleWords(gameId)
                .onSuccess { _uiState.value = _uiState.value.copy(successMessage = "Words cycled!") }
                .onFailure { e -> _uiState.value = _uiState.value.copy(error = e.message) }
        }
    }

    fun trollSameWord(word: String) {
        val gameId = _uiState.value.trollGameId ?: return
        viewModelScope.launch {
            val englishWord = if (lang == "en") word else {
                try { TranslationManager.translateToEnglish(word, lang) } catch (e: Exception) { word }
            }
            adminRepo.giveEveryoneSameWord(gameId, englishWord)
                .onSuccess { _uiState.value = _uiState.value.copy(successMessage = "Everyone got \"$englishWord\"!") }
                .onFailure { e -> _uiState.value = _uiState.value.copy(error = e.message) }
        }
    }

    fun trollSkipTurn() {
        // This returns at once when no game is selected, just like the other troll actions.
        val gameId = _uiState.value.trollGameId ?: return
        viewModelScope.launch {
            adminRepo.skipTurn(gameId)
                .onSuccess { _uiState.value = _uiState.value.copy(successMessage = "Turn skipped!") }
                .onFailure { e -> _uiState.value = _uiState.value.copy(error = e.message) }
        }
    }

    /**
     * playerId comes from the caller as is; any check that the player belongs to the selected game
     * is left to the repository.
     */
    fun trollForceActiveTurn(playerId: String) {
        val gameId = _uiState.value.trollGameId ?: return
        viewModelScope.launch {
            adminRepo.forceActiveTurn(gameId, playerId)
                .onSuccess { _uiState.value = _uiState.value.copy(successMessage = "Turn forced!") }
                .onFailure { e -> _uiState.value = _uiState.value.copy(error = e.message) }
        }
    }
}
