/*
 * Holds the admin screen's state as one immutable value; every field has a default, so
 * AdminUiState() is an empty, idle state and each change makes a new copy.
 */
package com.lanrato.ui.screens.admin

import com.lanrato.data.model.Player
import com.lanrato.data.repository.AdminStats
import com.lanrato.data.repository.Announcement
import com.lanrato.data.repository.GameSummary

/**
 * The three is-flags mark work in progress, and the messages stay null until set; trollGameId uses
 * null for unset, while trollActivePlayerId uses an empty string.
 */
data class AdminUiState(
    val words:       List<String>       = emptyList(),
    val bannedNames: List<String>       = emptyList(),
    val stats:       AdminStats         = AdminStats(),
    val games:       List<GameSummary>  = emptyList(),
    val announcement: Announcement?     = null,
    val isCleaningUpGames: Boolean      = false,
    val isResettingStats:  Boolean      = false,
    val isSendingNotif:    Boolean      = false,
    val successMessage: String?         = null,
    val error:          String?         = null,
    val trollGameId:       String?           = null,
    val trollPlayers:      List<Player>      = emptyList(),
    val trollActivePlayerId: String          = "",
)
