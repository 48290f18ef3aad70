/*
 * Condenses one game into its id, status, active player and player count.
 */
package com.lanrato.data.repository

import com.lanrato.data.model.GameStatus

data class GameSummary(
    val id: String,
    val status: GameStatus,
    val activePlayerId: String,
    val playerCount: Int
)
