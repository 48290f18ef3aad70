/*
 * Gives the admin screen its backend operations on Firestore: reading and editing the admin/config
 * document, watching and cleaning up games, rewriting players' words and turns, and posting
 * announcements and queued notifications. Reads are Flows built on snapshot listeners, which
 * register when collected and are removed when the collector stops. Writes are suspend functions
 * that await the Firestore task. Most writes go through attempt and return Result<Unit>, while the
 * fetch methods catch errors themselves and fall back to false, null or an empty list. Watching
 * players and games, leaving a game and skipping a turn are delegated to the shared
 * GameRepository.
 */
package com.lanrato.data.repository

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.lanrato.data.model.GameStatus
import com.lanrato.data.model.Player
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await

/**
 * The private constructor leaves getInstance as the only way to get one, so the process shares a
 * single repository.
 */
class AdminRepository private constructor() {

    private val db = Firebase.firestore
    private val gameRepo = GameRepository.getInstance()

    companion object {
        @Volatile
        private var instance: AdminRepository? = null

        fun getInstance(): AdminRepository {
            // Double-checked locking: the first read returns an existing instance without locking.
            // The second check inside synchronized stops two threads that both saw null from
            // creating two repositories. @Volatile makes the stored instance visible to other
            // threads.
            return instance ?: synchronized(this) {
                instance ?: AdminRepository().also { instance = it }
            }
        }

        /** Unfinished games older than this are stale. */
        private const val STALE_AFTER_MS = 24 * 60 * 60 * 1000L
    }

    /** Runs [action]; an exception becomes a failed Result. */
    private suspend fun attempt(action: suspend () -> Unit): Result<Unit> {
        // Any Exception thrown by action becomes Result.failure, including a failed Firestore task
        // rethrown by await. A normal return becomes success(Unit).
        return try {
            action()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ── PIN ────────────────────────────────────────────────────────────────────

    /** The PIN is the `pin` field of admin/config (seeded from firestore-seed.json). */
    suspend fun verifyPin(pin: String): Boolean {
        // A read failure, a missing document or a missing pin field all yield false, since a null
        // never equals a String. The stored value is compared through toString, so a numeric pin
        // field still matches its digits.
        return try {
            val stored = db.document("admin/config").get().await().get("pin")?.toString()
            stored == pin
        } catch (e: Exception) {
            false
        }
    }

    // ── Config: word pool, banned names, stats ─────────────────────────────────

    private fun observeConfig(): Flow<DocumentSnapshot> = callbackFlow {
        // Each call registers its own listener, so wordList, bannedNames and stats each hold a
        // separate one while they are collected. A listener error closes the flow with that error.
        val listener = db.document("admin/config")
            .addSnapshotListener { snap, error ->
                if (error != null) { close(error); return@addSnapshotListener }
                // Snapshots of a missing document are skipped, so the three flows emit nothing
                // until admin/config exists.
                if (snap == null || !snap.exists()) return@addSnapshotListener
                trySend(snap)
            }
        // awaitClose keeps the flow open and removes the listener once collection ends.
        awaitClose { listener.remove() }
    }

    /**
     * A missing words field, or one that is not a list, maps to an empty list.
     */
    @Suppress("UNCHECKED_CAST")
    val wordList: Flow<List<String>> = observeConfig().map { it.get("words") as? List<String> ?: emptyList() }

    @Suppress("UNCHECKED_CAST")
    val bannedNames: Flow<List<String>> = observeConfig().map { it.get("bannedNames") as? List<String> ?: emptyList() }

    /**
     * A missing counter reads as 0.
     */
    val stats: Flow<AdminStats> = observeConfig().map {
        AdminStats(totalGames = it.getLong("totalGames") ?: 0, totalPlayers = it.getLong("totalPlayers") ?: 0)
    }

    /**
     * update changes only the given fields and fails on a missing document; attempt turns that
     * into a failed Result.
     */
    private suspend fun updateConfig(data: Map<String, Any>) = attempt {
        db.document("admin/config").update(data).await()
    }

    /**
     * arrayUnion adds the trimmed word only if no equal element is present, so adding a duplicate
     * changes nothing.
     */
    suspend fun addWord(word: String) = updateConfig(mapOf("words" to FieldValue.arrayUnion(word.trim())))

    /**
     * arrayRemove removes every element equal to word, matched exactly as passed.
     */
    suspend fun removeWord(word: String) = updateConfig(mapOf("words" to FieldValue.arrayRemove(word)))

    suspend fun addBannedName(name: String) = updateConfig(mapOf("bannedNames" to FieldValue.arrayUnion(name.trim())))

    suspend fun removeBannedName(name: String) = updateConfig(mapOf("bannedNames" to FieldValue.arrayRemove(name)))

    /**
     * Both counters are set to 0 in one update.
     */
    suspend fun resetStats() = updateConfig(mapOf("totalGames" to 0, "totalPlayers" to 0))

    // ── Games ──────────────────────────────────────────────────────────────────

    /** Games not terminated, each with its live player count. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeAllActiveGames(): Flow<List<GameSummary>> = callbackFlow {
        // Watches the whole games collection and drops terminated games. playerCount starts at 0
        // and is filled in by the flatMapLatest stage.
        val listener = db.collection("games")
            .addSnapshotListener { snap, error ->
                if (error != null) { close(error); return@addSnapshotListener }
                if (snap == null) return@addSnapshotListener
                trySend(
                    snap.documents.filter { it.getBoolean("terminated") != true }.map { doc ->
                        GameSummary(
                            id = doc.id,
                            status = GameStatus.fromString(doc.getString("status") ?: "LOBBY"),
                            activePlayerId = doc.getString("activePlayerId") ?: "",
                            playerCount = 0
                        )
                    }
                )
            }
        // For each new game list, flatMapLatest drops the previous player subscriptions and
        // combines one players flow per game. combine emits only after every game's flow has
        // emitted once. An empty list is answered with flowOf(emptyList()), so the admin still
        // gets a result.
        awaitClose { listener.remove() }
    }.flatMapLatest { games ->
        if (games.isEmpty()) flowOf(emptyList())
        else combine(games.map { game ->
            gameRepo.observePlayers(game.id).map { game.copy(playerCount = it.size) }
        }) { it.toList() }
    }

    /**
     * This only sets the terminated flag. The game and its players stay until cleanupStaleGames
     * deletes them.
     */
    suspend fun terminateGame(gameId: String) = attempt {
        db.collection("games").document(gameId).update("terminated", true).await()
    }

    /**
     * Delegated as is, so it returns whatever leaveGame returns and is not wrapped in attempt.
     */
    suspend fun kickPlayer(gameId: String, playerId: String) = gameRepo.leaveGame(gameId, playerId)

    /** Deletes finished, terminated and stale unfinished games with their players; returns how many. */
    suspend fun cleanupStaleGames(): Result<Int> {
        return try {
            // With STALE_AFTER_MS = 86,400,000 (24 hours) and now = 1,000,000,000,000, the cutoff
            // is 999,913,600,000, and a game created before it is stale. A missing createdAt reads
            // as 0, which is below the cutoff, so such a game is deleted.
            val cutoff = System.currentTimeMillis() - STALE_AFTER_MS
            val stale = db.collection("games").get().await().documents.filter { doc ->
                doc.getString("status") == GameStatus.FINISHED.name ||
                    doc.getBoolean("terminated") == true ||
                    (doc.getTimestamp("createdAt")?.toDate()?.time ?: 0L) < cutoff
            }
            // Each game gets its own batch: its players are read, then deleted together with the
            // game document in one commit. An exception stops the loop, so games already committed
            // stay deleted and the result is a failure without a count.
            stale.forEach { game ->
                val batch = db.batch()
                game.reference.collection("players").get().await().documents.forEach { batch.delete(it.reference) }
                batch.delete(game.reference)
                batch.commit().await()
            }
            Result.success(stale.size)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun observeGamePlayers(gameId: String): Flow<List<Player>> = gameRepo.observePlayers(gameId)

    /**
     * Reduces the game stream to its activePlayerId.
     */
    fun observeGameActivePlayer(gameId: String): Flow<String> = gameRepo.observeGame(gameId).map { it.activePlayerId }

    // ── Troll actions ──────────────────────────────────────────────────────────

    private fun playersRef(gameId: String) = db.collection("games").document(gameId).collection("players")

    /**
     * Both documents are read before the batch, so each update writes the other player's old word.
     * A missing word becomes an empty string. The two updates commit together.
     */
    suspend fun swapWords(gameId: String, id1: String, id2: String) = attempt {
        val p1 = playersRef(gameId).document(id1).get().await()
        val p2 = playersRef(gameId).document(id2).get().await()
        db.batch()
            .update(p1.reference, "word", p2.getString("word") ?: "")
            .update(p2.reference, "word", p1.getString("word") ?: "")
            .commit().await()
    }

    suspend fun changeWord(gameId: String, playerId: String, word: String) = attempt {
        playersRef(gameId).document(playerId).update("word", word.trim()).await()
    }

    /** The players' current words, dealt again at random. */
    suspend fun shuffleWords(gameId: String) = attempt {
        val players = playersRef(gameId).get().await().documents
        // shuffled permutes the list, and index i pairs it back to the i-th player, so every
        // player gets exactly one of the existing words, possibly their own.
        val words = players.map { it.getString("word") ?: "" }.shuffled()
        val batch = db.batch()
        players.forEachIndexed { i, doc -> batch.update(doc.reference, "word", words[i]) }
        batch.commit().await()
    }

    /** Each player takes the word of the next player in playerOrder. */
    suspend fun cycleWords(gameId: String) = attempt {
        val game = db.collection("games").document(gameId).get().await()
        val players = playersRef(gameId).get().await().documents.associateBy { it.id }
        // Ids in playerOrder with no player document are dropped, so getValue below always finds
        // its key. Players missing from playerOrder keep their word.
        @Suppress("UNCHECKED_CAST")
        val order = (game.get("playerOrder") as? List<String> ?: emptyList()).filter { it in players }
        val batch = db.batch()
        // Example: order [a, b, c] gives a the word of b, b that of c, and c that of a, since (2 +
        // 1) % 3 = 0. All words come from the snapshot read above, so earlier updates in the loop
        // do not feed later ones. With an empty order the loop never runs and the modulo is never
        // reached.
        order.forEachIndexed { i, id ->
            val next = players.getValue(order[(i + 1) % order.size])
            batch.update(players.getValue(id).reference, "word", next.getString("word") ?: "")
        }
        batch.commit().await()
    }

    /**
     * Every player document gets the same trimmed word in one batch.
     */
    suspend fun giveEveryoneSameWord(gameId: String, word: String) = attempt {
        val batch = db.batch()
        playersRef(gameId).get().await().documents.forEach { batch.update(it.reference, "word", word.trim()) }
        batch.commit().await()
    }

    /**
     * Delegated to GameRepository; any exception it throws becomes a failed Result.
     */
    suspend fun skipTurn(gameId: String) = attempt { gameRepo.adminSkipTurn(gameId) }

    /**
     * Only activePlayerId is written; no other field of the game is touched here.
     */
    suspend fun forceActiveTurn(gameId: String, playerId: String) = attempt {
        db.collection("games").document(gameId).update("activePlayerId", playerId).await()
    }

    // ── Announcements and notifications ────────────────────────────────────────

    /** Replaces the current in-app announcement; expiresAtMs 0 means it never expires. */
    suspend fun sendAnnouncement(title: String, message: String, expiresAtMs: Long) = attempt {
        // set replaces the whole document, so there is only ever one announcement and the previous
        // one is gone. sentAt is the sending device's clock.
        db.document("admin/announcement").set(
            hashMapOf(
                "title" to title,
                "message" to message,
                "sentAt" to System.currentTimeMillis(),
                "expiresAt" to expiresAtMs
            )
        ).await()
    }

    /** The current announcement, or null when there is none or it has expired. */
    suspend fun fetchAnnouncement(): Announcement? {
        return try {
            val snap = db.document("admin/announcement").get().await()
            if (!snap.exists()) return null
            val expiresAt = snap.getLong("expiresAt") ?: 0L
            // Expiry counts from the exact millisecond: with now = 5,000, expiresAt 5,000 returns
            // null, while 5,001 returns the announcement.
            if (expiresAt != 0L && expiresAt <= System.currentTimeMillis()) return null
            Announcement(
                title = snap.getString("title") ?: "",
                message = snap.getString("message") ?: "",
                sentAt = snap.getLong("sentAt") ?: 0L,
                expiresAt = expiresAt
            )
        } catch (e: Exception) {
            // A read failure is reported the same way as no announcement.
            null
        }
    }

    /** Queues a push notification in the backend; devices take it on their next start. */
    suspend fun sendPushNotification(title: String, message: String) = attempt {
        // document() with no path creates a new auto-id document, so each call queues a separate
        // notification.
        db.collection("notifications").document().set(
            hashMapOf("title" to title, "message" to message, "sentAt" to System.currentTimeMillis())
        ).await()
    }

    /** Takes the queued notifications that are due, deletes them and returns them oldest first. */
    suspend fun fetchAndClearDueNotifications(): List<Announcement> {
        return try {
            val now = System.currentTimeMillis()
            // A missing sentAt reads as 0, so that notification counts as due and sorts first.
            val due = db.collection("notifications").get().await().documents
                .filter { (it.getLong("sentAt") ?: 0L) <= now }
                .sortedBy { it.getLong("sentAt") ?: 0L }
            // The documents are deleted before the list is returned. If the commit fails, the
            // catch returns an empty list and the documents stay queued.
            val batch = db.batch()
            due.forEach { batch.delete(it.reference) }
            batch.commit().await()
            // Built from the snapshot already read, so the deletion above does not affect the
            // result.
            due.map { doc ->
                Announcement(
                    title = doc.getString("title") ?: "",
                    message = doc.getString("message") ?: "",
                    sentAt = doc.getLong("sentAt") ?: 0L
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
