/*
 * Runs a multiplayer word-guessing game on Firestore. Each game lives in a games/{roomCode}
 * document, and each player lives in a players subcollection under it. createGame and joinGame
 * build the lobby. startGame deals words and a turn order. submitGuess and skipTurn hand control
 * to advanceTurn, which either moves activePlayerId to the next player or scores the round and
 * sets FINISHED. The observe functions turn snapshot listeners into flows for the UI. The shared
 * admin/config document supplies bannedNames and the word pool and holds the totalPlayers and
 * totalGames counters.
 */
package com.lanrato.data.repository

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.lanrato.data.model.GameState
import com.lanrato.data.model.GameStatus
import com.lanrato.data.model.Player
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * The private constructor means instances come only from getInstance, so every caller shares one
 * Firestore handle.
 */
class GameRepository private constructor() {

    private val db = Firebase.firestore

    companion object {
        @Volatile
        private var instance: GameRepository? = null

        fun getInstance(): GameRepository {
            // This is double-checked locking. The outer check skips the lock once the instance
            // exists, and the inner check stops two threads that both saw null from each building
            // an instance.
            return instance ?: synchronized(this) {
                instance ?: GameRepository().also { instance = it }
            }
        }

        /**
         * Each of the six positions is an uppercase letter, so there are 26^6 = 308,915,776
         * possible codes, and joinGame uppercases its input to match.
         */
        private fun generateRoomCode(): String {
            val chars = ('A'..'Z')
            return (1..6).map { chars.random() }.joinToString("")
        }
    }

    // ── Banned-name helper ─────────────────────────────────────────────────────

    private suspend fun checkBannedName(name: String): Boolean {
        // admin/config is fetched on every call. A missing or non-list bannedNames means no name
        // is rejected. Only the input is trimmed, and the comparison ignores case, so " bob "
        // matches a stored "Bob".
        val config = db.document("admin/config").get().await()
        @Suppress("UNCHECKED_CAST")
        val banned = config.get("bannedNames") as? List<String> ?: emptyList()
        return banned.any { it.equals(name.trim(), ignoreCase = true) }
    }

    // ── Lobby ──────────────────────────────────────────────────────────────────

    suspend fun createGame(playerName: String, avatarEmoji: String = ""): Result<Pair<String, String>> {
        // Any thrown exception becomes Result.failure, and the early returns inside the try also
        // report failure to the caller.
        return try {
            if (checkBannedName(playerName)) return Result.failure(Exception("This name is not allowed"))

            val gameId = generateRoomCode()
            val gameRef = db.collection("games").document(gameId)
            // document().id makes a random id on the client without writing anything, and it is
            // used only as the new player's document id.
            val playerId = db.collection("games").document().id

            // set replaces the whole document, and status LOBBY is what lets joinGame accept
            // players.
            gameRef.set(
                hashMapOf(
                    "hostId" to playerId,
                    "status" to "LOBBY",
                    "activePlayerId" to "",
                    "playerOrder" to emptyList<String>(),
                    "terminated" to false,
                    "createdAt" to Timestamp.now()
                )
            ).await()

            val hostPlayer = hashMapOf(
                "name" to playerName,
                "avatarEmoji" to avatarEmoji,
                "word" to "",
                "score" to 0,
                "hasGuessed" to false,
                "questionCount" to 0,
                "isHost" to true,
                "isReady" to false,
                "joinedAt" to Timestamp.now()
            )

            gameRef.collection("players").document(playerId).set(hostPlayer).await()
            // The counter update runs only after both writes have succeeded, because each await
            // throws on error.
            db.document("admin/config").update("totalPlayers", FieldValue.increment(1)).await()
            // The caller gets the room code and this player's id, which every later call needs.
            Result.success(Pair(gameId, playerId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun joinGame(code: String, playerName: String, avatarEmoji: String = ""): Result<Pair<String, String>> {
        return try {
            if (checkBannedName(playerName)) return Result.failure(Exception("This name is not allowed"))

            // Input is uppercased but not trimmed, so "abcdef" finds room ABCDEF.
            val roomCode = code.uppercase()
            val gameRef = db.collection("games").document(roomCode)
            val snap = gameRef.get().await()
            if (!snap.exists()) return Result.failure(Exception("Room not found"))

            // A missing status also fails here, because null is not equal to "LOBBY".
            if (snap.getString("status") != "LOBBY") return Result.failure(Exception("Game already in progress"))

            // ── Displayed-name collision check ────────────────────────────────
            val existingPlayers = gameRef.collection("players").get().await()
            // Each stored name is compared as-is with the trimmed new name, ignoring case, so
            // "Ann" blocks a later " ann".
            val nameTaken = existingPlayers.documents.any { doc ->
                doc.getString("name")?.equals(playerName.trim(), ignoreCase = true) == true
            }
            if (nameTaken) {
                return Result.failure(Exception("Name \"${playerName.trim()}\" is already taken"))
            }

            // The new player is not given a place in playerOrder here, because startGame builds
            // the order from the players present when it runs.
            val playerId = db.collection("games").document().id
            val newPlayer = hashMapOf(
                "name" to playerName,
                "avatarEmoji" to avatarEmoji,
                "word" to "",
                "score" to 0,
                "hasGuessed" to false,
                "questionCount" to 0,
                "isHost" to false,
                "isReady" to false,
                "joinedAt" to Timestamp.now()
            )
            gameRef.collection("players").document(playerId).set(newPlayer).await()
            db.document("admin/config").update("totalPlayers", FieldValue.increment(1)).await()
            Result.success(Pair(roomCode, playerId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ── Realtime observers ─────────────────────────────────────────────────────

    fun observeGame(gameId: String): Flow<GameState> = callbackFlow {
        // A listener error closes the flow with that error. A missing or deleted game document
        // emits nothing and leaves the flow open.
        val listener = db.collection("games").document(gameId)
            .addSnapshotListener { snap, error ->
                if (error != null) { close(error); return@addSnapshotListener }
                if (snap == null || !snap.exists()) return@addSnapshotListener
                @Suppress("UNCHECKED_CAST")
                val order = snap.get("playerOrder") as? List<String> ?: emptyList()
                trySend(
                    GameState(
                        id = snap.id,
                        hostId = snap.getString("hostId") ?: "",
                        status = GameStatus.fromString(snap.getString("status") ?: "LOBBY"),
                        activePlayerId = snap.getString("activePlayerId") ?: "",
                        playerOrder = order,
                        terminated = snap.getBoolean("terminated") ?: false,
                        createdAt = snap.getTimestamp("createdAt") ?: Timestamp.now()
                    )
                )
            }
        // awaitClose keeps the flow running until the collector cancels, then removes the listener
        // so Firestore stops pushing updates.
        awaitClose { listener.remove() }
    }

    fun observePlayers(gameId: String): Flow<List<Player>> = callbackFlow {
        val listener = db.collection("games").document(gameId).collection("players")
            .addSnapshotListener { snap, error ->
                if (error != null) { close(error); return@addSnapshotListener }
                // An empty players collection still emits an empty list; only a null snapshot is
                // skipped.
                if (snap == null) return@addSnapshotListener
                trySend(
                    snap.documents.map { doc ->
                        Player(
                            id = doc.id,
                            name = doc.getString("name") ?: "",
                            avatarEmoji = doc.getString("avatarEmoji") ?: "",
                            word = doc.getString("word") ?: "",
                            score = (doc.getLong("score") ?: 0).toInt(),
                            hasGuessed = doc.getBoolean("hasGuessed") ?: false,
                            questionCount = (doc.getLong("questionCount") ?: 0).toInt(),
                            isHost = doc.getBoolean("isHost") ?: false,
                            isReady = doc.getBoolean("isReady") ?: false,
                            joinedAt = doc.getTimestamp("joinedAt") ?: Timestamp.now()
                        )
                    }
                )
            }
        awaitClose { listener.remove() }
    }

    // ── Game actions ───────────────────────────────────────────────────────────

    suspend fun startGame(gameId: String): Result<Unit> {
        return try {
            val config = db.document("admin/config").get().await()
            @Suppress("UNCHECKED_CAST")
            val pool = (config.get("words") as? List<String>)?.filter { it.isNotBlank() } ?: emptyList()

            val playersSnap = db.collection("games").document(gameId).collection("players").get().await()
            val players = playersSnap.documents

            // A game needs at least two players and at least one pool entry per player. With 3
            // players and 5 words, 3 words are taken.
            if (players.size < 2) return Result.failure(Exception("Need at least 2 players to start"))
            if (pool.size < players.size) return Result.failure(
                Exception("Not enough words in the pool. Add more words in Admin (need at least ${players.size}).")
            )

            // Index i pairs the i-th shuffled word with the i-th shuffled player. The shuffled
            // player ids become the turn order, and the first one starts.
            val shuffledWords = pool.shuffled().take(players.size)
            val shuffledPlayers = players.shuffled()
            val order = shuffledPlayers.map { it.id }

            // One batch applies the per-player resets (word, score, hasGuessed, questionCount,
            // isReady) and the PLAYING status together, so observers never see a half-started
            // game.
            val batch = db.batch()
            shuffledPlayers.forEachIndexed { i, doc ->
                batch.update(
                    doc.reference,
                    mapOf(
                        "word" to shuffledWords[i],
                        "score" to 0,
                        "hasGuessed" to false,
                        "questionCount" to 0,
                        "isReady" to false
                    )
                )
            }
            val gameRef = db.collection("games").document(gameId)
            batch.update(
                gameRef,
                mapOf(
                    "status" to GameStatus.PLAYING.name,
                    "playerOrder" to order,
                    "activePlayerId" to order.first()
                )
            )
            batch.commit().await()
            // increment totalGames stat
            db.document("admin/config").update("totalGames", FieldValue.increment(1)).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Increments the player's question counter. */
    suspend fun incrementQuestionCount(gameId: String, playerId: String): Result<Unit> {
        return try {
            // The update throws if the player document does not exist, and that error is returned
            // as a failure.
            db.collection("games").document(gameId)
                .collection("players").document(playerId)
                .update("questionCount", FieldValue.increment(1)).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Player submits an answer guess.
     * Returns true if correct — score is NOT awarded here; it is computed
     * when the game finishes (see advanceTurn).
     */
    suspend fun submitGuess(gameId: String, playerId: String, guess: String): Result<Boolean> {
        return try {
            val gameRef = db.collection("games").document(gameId)
            val game = gameRef.get().await()
            // A guess while not PLAYING or out of turn returns success(false), which the caller
            // cannot tell apart from a wrong guess.
            if (GameStatus.fromString(game.getString("status") ?: "") != GameStatus.PLAYING)
                return Result.success(false)
            if (game.getString("activePlayerId") != playerId) return Result.success(false)

            val playerRef = gameRef.collection("players").document(playerId)
            val player = playerRef.get().await()
            val word = player.getString("word") ?: ""
            // Both sides are trimmed and compared ignoring case, so "Apple " matches "apple".
            val isCorrect = guess.trim().equals(word.trim(), ignoreCase = true)

            if (isCorrect) {
                // Record guess time as current question count (used for score ranking)
                val questionCount = (player.getLong("questionCount") ?: 0).toInt() + 1
                playerRef.update(mapOf("hasGuessed" to true, "questionCount" to questionCount)).await()
            } else {
                playerRef.update("questionCount", FieldValue.increment(1)).await()
            }
            // The turn moves on after every valid guess, whether right or wrong.
            advanceTurn(gameId)
            Result.success(isCorrect)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun skipTurn(gameId: String, playerId: String): Result<Unit> {
        return try {
            val game = db.collection("games").document(gameId).get().await()
            if (GameStatus.fromString(game.getString("status") ?: "") != GameStatus.PLAYING)
                return Result.success(Unit)
            // Skipping changes only the turn. The skipper's questionCount is untouched.
            if (game.getString("activePlayerId") != playerId) return Result.success(Unit)
            advanceTurn(gameId)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Advances to the next non-guessed player.
     * When at most one unguessed player remains, the game transitions to
     * FINISHED and scores are computed from guess order.
     */
    private suspend fun advanceTurn(gameId: String) {
        // The function returns silently if playerOrder or activePlayerId is missing or the order
        // is empty.
        val gameRef = db.collection("games").document(gameId)
        val game = gameRef.get().await()
        @Suppress("UNCHECKED_CAST")
        val order = game.get("playerOrder") as? List<String> ?: return
        val currentId = game.getString("activePlayerId") ?: return
        if (order.isEmpty()) return

        val allPlayers = gameRef.collection("players").get().await().documents
        val playerMap = allPlayers.associateBy { it.id }

        // Count players who have NOT yet guessed
        val unguessedCount = order.count { id -> !(playerMap[id]?.getBoolean("hasGuessed") ?: true) }

        if (unguessedCount > 1) {
            // More than one player still needs to guess — advance turn to next unguessed
            var nextIndex = (order.indexOf(currentId).coerceAtLeast(0) + 1) % order.size
            repeat(order.size) {
                val candidateId = order[nextIndex]
                val player = playerMap[candidateId]
                if (player != null && player.getBoolean("hasGuessed") != true) {
                    gameRef.update("activePlayerId", candidateId).await()
                    return
                }
                nextIndex = (nextIndex + 1) % order.size
            }
        } else {
            // Only 0 or 1 player left without guessing
            // Compute scores: first guesser = 100, last guesser = 0
            val guessedPlayers = allPlayers
                .filter { it.getBoolean("hasGuessed") == true }
                .sortedBy { it.getLong("questionCount") ?: Long.MAX_VALUE }

            val n = guessedPlayers.size
            val batch = db.batch()
            guessedPlayers.forEachIndexed { rank, doc ->
                // rank 0 = first to guess → 100; rank n-1 = last to guess → 0 (quadratic falloff)
                val score = if (n <= 1) 100 else {
                    // Score = (1 − d²)·100 with d = rank/(n−1). For n=3, the ranks give d = 0, 0.5
                    // and 1, so the scores are 100, 75 and 0. A lone guesser gets 100. Players who
                    // never guessed keep the 0 that startGame set.
                    val d = rank.toDouble() / (n - 1)
                    ((1.0 - d * d) * 100).toInt()
                }
                batch.update(doc.reference, "score", score)
            }
            // FINISHED is committed in the same batch as the scores, so the status and the results
            // appear together.
            batch.update(gameRef, "status", "FINISHED")
            batch.commit().await()
        }
    }

    /** Admin can always skip the active player's turn. */
    suspend fun adminSkipTurn(gameId: String) = advanceTurn(gameId)

    /** Removes the player. If last left → terminate. If host left → reassign to oldest remaining. */
    suspend fun leaveGame(gameId: String, playerId: String) {
        try {
            val gameRef = db.collection("games").document(gameId)
            val playersRef = gameRef.collection("players")
            val players = playersRef.get().await().documents
            // An unknown playerId leaves the game unchanged.
            val self = players.find { it.id == playerId } ?: return
            val isHost = self.getBoolean("isHost") ?: false
            val remaining = players.filter { it.id != playerId }

            val batch = db.batch()
            batch.delete(playersRef.document(playerId))

            // When the last player leaves, the game document is kept and only flagged terminated.
            if (remaining.isEmpty()) {
                batch.update(gameRef, "terminated", true)
            } else if (isHost) {
                // The new host is the remaining player with the earliest joinedAt second. A
                // missing timestamp sorts last, and a tie goes to the first in list order.
                val next = remaining.minByOrNull { it.getTimestamp("joinedAt")?.seconds ?: Long.MAX_VALUE }
                if (next != null) {
                    batch.update(next.reference, "isHost", true)
                    batch.update(gameRef, "hostId", next.id)
                }
            }
            batch.commit().await()

            // The game is re-read after the delete commits. Because the leaver's document is gone,
            // advanceTurn treats them as guessed and skips them, and if at most one unguessed
            // player is left it finishes the game.
            val game = gameRef.get().await()
            val status = GameStatus.fromString(game.getString("status") ?: "")
            val activeId = game.getString("activePlayerId") ?: ""
            // If nobody remains, the turn is not advanced.
            if (status == GameStatus.PLAYING && activeId == playerId && remaining.isNotEmpty()) {
                advanceTurn(gameId)
            }
        } catch (e: Exception) {
            // Leaving is best-effort; failures are ignored
        }
    }

}
