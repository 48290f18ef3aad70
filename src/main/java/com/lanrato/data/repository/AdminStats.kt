/*
 * Holds two counts, of games and players, each defaulting to zero.
 */
package com.lanrato.data.repository

data class AdminStats(
    val totalGames: Long = 0,
    val totalPlayers: Long = 0
)
