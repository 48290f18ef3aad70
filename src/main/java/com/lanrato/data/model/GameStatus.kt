/*
 * Game phases; fromString maps unknown or differently cased names to LOBBY.
 */
package com.lanrato.data.model

enum class GameStatus {
    LOBBY,
    PLAYING,
    FINISHED;

    companion object {
        fun fromString(s: String): GameStatus =
            entries.firstOrNull { it.name == s } ?: LOBBY
    }
}
