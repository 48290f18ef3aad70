package com.lanrato.ui.navigation

/**
 * NavHost routes. The lobby, game and results routes carry the room code and the player's id.
 */
object Routes {
    const val MENU    = "menu"
    const val LOBBY   = "lobby/{gameId}/{playerId}"
    const val GAME    = "game/{gameId}/{playerId}"
    const val RESULTS = "results/{gameId}/{playerId}"
    const val ADMIN   = "admin"

    fun lobby(gameId: String, playerId: String)   = "lobby/$gameId/$playerId"
    fun game(gameId: String, playerId: String)    = "game/$gameId/$playerId"
    fun results(gameId: String, playerId: String) = "results/$gameId/$playerId"
}
