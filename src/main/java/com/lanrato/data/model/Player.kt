/*
 * Holds a player's profile, word, score, guess progress and host and ready flags; every field has
 * a default.
 */
package com.lanrato.data.model

import com.google.firebase.Timestamp

data class Player(
    val id: String = "",
    val name: String = "",
    val avatarEmoji: String = "",
    val word: String = "",
    val score: Int = 0,
    val hasGuessed: Boolean = false,
    val questionCount: Int = 0,
    val isHost: Boolean = false,
    val isReady: Boolean = false,
    val joinedAt: Timestamp = Timestamp.now()
)
