package com.lanrato.data

/**
 * The lobby this process has joined, so MainActivity.onDestroy can leave it when the app is
 * closed before the game starts.
 */
object SessionManager {

    var inLobby = false
        private set
    var gameId = ""
        private set
    var playerId = ""
        private set

    fun enterLobby(gameId: String, playerId: String) {
        this.gameId   = gameId
        this.playerId = playerId
        inLobby       = true
    }

    // Once the game runs, closing the app no longer removes the player.
    fun gameStarted() { inLobby = false }

    fun exitLobby() {
        inLobby  = false
        gameId   = ""
        playerId = ""
    }
}
