/*
 * Holds a game's host, status, active player and player order; all fields have defaults, allowing
 * a no-argument constructor.
 */
package com.lanrato.data.model

import com.google.firebase.Timestamp

data class GameState(
    val id: String = "",
    val hostId: String = "",
    val status: GameStatus = GameStatus.LOBBY,
    val activePlayerId: String = "",
    val playerOrder: List<String> = emptyList(),
    val terminated: Boolean = false,
    val createdAt: Timestamp = Timestamp.now()
)
