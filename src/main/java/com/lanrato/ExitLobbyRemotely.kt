package com.lanrato

import com.lanrato.data.repository.GameRepository

/** Removes the player from the game's lobby on the backend (MainActivity.onDestroy). */
suspend fun exitLobbyRemotely(gameId: String, playerId: String) {
    GameRepository.getInstance().leaveGame(gameId, playerId)
}
