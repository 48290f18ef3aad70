/*
 * Immutable state for the menu screen: loading and error status, which dialogs are open, and the
 * saved profile.
 */
package com.lanrato.ui.screens.menu

import com.lanrato.data.repository.ProfileRepository

/**
 * Defaults give an idle screen with no dialog open, an empty name and the repository's default
 * emoji.
 */
data class MenuUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val showCreateDialog: Boolean = false,
    val showJoinDialog: Boolean = false,
    val showPinDialog: Boolean = false,
    val pinError: Boolean = false,
    val savedName: String = "",
    val savedEmoji: String = ProfileRepository.DEFAULT_EMOJI
)
