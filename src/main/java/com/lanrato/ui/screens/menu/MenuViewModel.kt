/*
 * Holds the menu screen's state and turns user actions into repository calls. One MenuUiState
 * lives in a StateFlow and is replaced by a copy on every change, while one-off navigation goes
 * out as MenuUiEvent values on a SharedFlow. On construction it starts following the saved
 * profile, so the name and emoji track storage. Create and join read that emoji, save the profile,
 * then call the game repository and either emit NavigateToLobby or set an error message, while PIN
 * checks go to the admin repository.
 */
package com.lanrato.ui.screens.menu

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lanrato.data.repository.AdminRepository
import com.lanrato.data.repository.GameRepository
import com.lanrato.data.repository.ProfileRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MenuViewModel(app: Application) : AndroidViewModel(app) {

    private val gameRepo    = GameRepository.getInstance()
    private val adminRepo   = AdminRepository.getInstance()
    private val profileRepo = ProfileRepository.getInstance(app)

    private val _uiState = MutableStateFlow(MenuUiState())
    val uiState: StateFlow<MenuUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, emit waits for current collectors, and an event sent while nobody
     * collects is lost rather than kept for later.
     */
    private val _events = MutableSharedFlow<MenuUiEvent>()
    val events: SharedFlow<MenuUiEvent> = _events.asSharedFlow()

    init {
        // Keep name + emoji in sync with the saved profile
        viewModelScope.launch {
            // collect does not return while the profile flow is active, so this coroutine runs
            // until viewModelScope is cancelled.
            profileRepo.profileFlow.collect { profile ->
                _uiState.value = _uiState.value.copy(
                    savedName  = profile.name,
                    savedEmoji = profile.avatarEmoji
                )
            }
        }
    }

    /**
     * Only the name is trimmed, and the saved value reaches uiState through the collector in init,
     * not through this method.
     */
    fun saveProfile(name: String, emoji: String) {
        viewModelScope.launch {
            profileRepo.saveProfile(name.trim(), emoji)
        }
    }

    // ── Dialog visibility ──────────────────────────────────────────────────────

    fun showCreateDialog()  { _uiState.value = _uiState.value.copy(showCreateDialog = true,  errorMessage = null) }
    fun hideCreateDialog()  { _uiState.value = _uiState.value.copy(showCreateDialog = false) }
    fun showJoinDialog()    { _uiState.value = _uiState.value.copy(showJoinDialog   = true,  errorMessage = null) }
    fun hideJoinDialog()    { _uiState.value = _uiState.value.copy(showJoinDialog   = false) }
    /**
     * Opening or closing the PIN dialog resets pinError, so an earlier wrong PIN is not shown
     * again.
     */
    fun showPinDialog()     { _uiState.value = _uiState.value.copy(showPinDialog    = true,  pinError = false) }
    fun hidePinDialog()     { _uiState.value = _uiState.value.copy(showPinDialog    = false, pinError = false) }
    fun clearError()        { _uiState.value = _uiState.value.copy(errorMessage = null) }

    // ── Actions ───────────────────────────────────────────────────────────────

    fun createGame(playerName: String) {
        // isBlank rejects both "" and whitespace such as "  " before any coroutine starts, so no
        // loading state appears.
        if (playerName.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "Please enter your name")
            return
        }
        // Read from the current state. If the profile flow has not emitted yet, this is the
        // MenuUiState default.
        val emoji = _uiState.value.savedEmoji
        viewModelScope.launch {
            // The dialog closes and isLoading turns on together, before any repository call.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null, showCreateDialog = false)
            // Save profile before navigating
            profileRepo.saveProfile(playerName.trim(), emoji)
            // The profile save runs first in the same coroutine, and the result is destructured
            // into room and player ids for the lobby.
            gameRepo.createGame(playerName.trim(), emoji)
                .onSuccess { (roomId, playerId) ->
                    _uiState.value = _uiState.value.copy(isLoading = false)
                    _events.emit(MenuUiEvent.NavigateToLobby(roomId, playerId))
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = errorMsg(e))
                }
        }
    }

    fun joinGame(roomCode: String, playerName: String) {
        // The room code is checked before the name, so if both are blank the message asks for the
        // code.
        if (roomCode.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "Please enter a room code")
            return
        }
        if (playerName.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "Please enter your name")
            return
        }
        val emoji = _uiState.value.savedEmoji
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null, showJoinDialog = false)
            // Save profile before navigating
            profileRepo.saveProfile(playerName.trim(), emoji)
            gameRepo.joinGame(roomCode.trim(), playerName.trim(), emoji)
                .onSuccess { (roomId, playerId) ->
                    _uiState.value = _uiState.value.copy(isLoading = false)
                    _events.emit(MenuUiEvent.NavigateToLobby(roomId, playerId))
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = errorMsg(e))
                }
        }
    }

    fun verifyPin(pin: String) {
        viewModelScope.launch {
            val ok = adminRepo.verifyPin(pin)
            if (ok) {
                _uiState.value = _uiState.value.copy(showPinDialog = false, pinError = false)
                _events.emit(MenuUiEvent.NavigateToAdmin)
            } else {
                // A wrong PIN leaves the dialog open with pinError set, so the user can retry.
                _uiState.value = _uiState.value.copy(pinError = true)
            }
        }
    }

    /**
     * A message containing "RESOURCE_EXHAUSTED" becomes the daily-limit text. A null message
     * becomes "Connection error", and any other message is shown unchanged.
     */
    private fun errorMsg(e: Throwable): String =
        if (e.message?.contains("RESOURCE_EXHAUSTED") == true)
            "Daily server limit reached. Please try again tomorrow."
        else
            e.message ?: "Connection error"
}
