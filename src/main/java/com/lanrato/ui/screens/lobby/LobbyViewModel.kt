/*
 * Runs the lobby screen for one player in one game. On creation it registers the lobby with
 * SessionManager and starts two collectors: one on the game, one on the player list. The player
 * collector keeps a sorted roster and a host flag in uiState. Navigation is sent once through
 * events, from the game collector and from the leave paths. Any failure is shown as errorMessage
 * until clearError clears it.
 */
package com.lanrato.ui.screens.lobby

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanrato.data.SessionManager
import com.lanrato.data.model.GameStatus
import com.lanrato.data.repository.GameRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LobbyViewModel(
    private val gameId: String,
    private val playerId: String
) : ViewModel() {

    private val gameRepo = GameRepository.getInstance()

    private val _uiState = MutableStateFlow(LobbyUiState())
    val uiState: StateFlow<LobbyUiState> = _uiState.asStateFlow()

    private val _events = MutableSharedFlow<LobbyEvent>()
    val events: SharedFlow<LobbyEvent> = _events.asSharedFlow()

    init {
        // This runs before the collectors start, so any gameStarted or exitLobby call they make
        // comes after enterLobby.
        SessionManager.enterLobby(gameId, playerId)
        observeGame()
        observePlayers()
    }

    private fun observeGame() {
        viewModelScope.launch {
            try {
                gameRepo.observeGame(gameId).collect { game ->
                    when {
                        // Termination is checked first, so a terminated game goes to the menu even
                        // if its status is PLAYING.
                        game.terminated ->
                            _events.emit(LobbyEvent.NavigateToMenu)
                        game.status == GameStatus.PLAYING -> {
                            SessionManager.gameStarted()
                            _events.emit(LobbyEvent.NavigateToGame(gameId, playerId))
                        }
                    }
                }
            } catch (e: Exception) {
                // Once this catch runs, the coroutine ends and the stream is not collected again,
                // so later game changes are ignored.
                _uiState.value = _uiState.value.copy(errorMessage = errorMsg(e))
            }
        }
    }

    private fun observePlayers() {
        viewModelScope.launch {
            try {
                gameRepo.observePlayers(gameId).collect { players ->
                    // This player is no longer in the lobby (e.g. kicked by the host)
                    if (players.isNotEmpty() && players.none { it.id == playerId }) {
                        SessionManager.exitLobby()
                        _events.emit(LobbyEvent.NavigateToMenu)
                        // This skips the roster update for this emission only; later lists are
                        // still collected.
                        return@collect
                    }
                    val me = players.find { it.id == playerId }
                    // Players are sorted by join time in whole seconds, and sortedBy is stable, so
                    // joins in the same second keep the repository's order.
                    _uiState.value = _uiState.value.copy(
                        players = players.sortedBy { it.joinedAt.seconds },
                        isCurrentPlayerHost = me?.isHost == true
                    )
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(errorMessage = errorMsg(e))
            }
        }
    }

    fun startGame() {
        viewModelScope.launch {
            // Any old error is cleared before the request, so a stale message does not show next
            // to the loading state.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            val result = gameRepo.startGame(gameId)
            _uiState.value = _uiState.value.copy(isLoading = false)
            // Success sets nothing here; the game collector navigates once it sees status PLAYING.
            result.onFailure {
                _uiState.value = _uiState.value.copy(errorMessage = errorMsg(it))
            }
        }
    }

    fun kickPlayer(targetPlayerId: String) {
        // Kicking reuses leaveGame; the kicked player's own lobby then finds itself missing from
        // the roster and goes to the menu.
        viewModelScope.launch { gameRepo.leaveGame(gameId, targetPlayerId) }
    }

    fun leaveGame() {
        viewModelScope.launch {
            // The session is exited before the repository call, and navigation follows whatever
            // leaveGame returns.
            SessionManager.exitLobby()
            gameRepo.leaveGame(gameId, playerId)
            _events.emit(LobbyEvent.NavigateToMenu)
        }
    }

    fun clearError() { _uiState.value = _uiState.value.copy(errorMessage = null) }

    /**
     * Quota errors get a fixed message; other errors show their own message, or "Connection error"
     * if they have none.
     */
    private fun errorMsg(e: Throwable) = when {
        e.message?.contains("RESOURCE_EXHAUSTED") == true ->
            "Daily server limit reached. Please try again tomorrow."
        else -> e.message ?: "Connection error"
    }
}
