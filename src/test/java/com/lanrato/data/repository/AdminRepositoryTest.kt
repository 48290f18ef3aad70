package com.lanrato.data.repository

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.Timeout

/** AdminRepository's rules on the Firestore stand-in. */
class AdminRepositoryTest {
    private val admin = AdminRepository.getInstance()
    private val repo = GameRepository.getInstance()
    private val db = FirebaseFirestore.getInstance()

    /**
     * Each runBlocking test fails after 30 seconds instead of hanging on a flow that never emits.
     */
    @get:Rule val timeout: Timeout = Timeout.seconds(30)

    @Before fun reset() = db.reset()

    /**
     * Maps the first player list to words in the given id order. getValue throws if an id has no
     * player.
     */
    private suspend fun words(gameId: String, order: List<String>) =
        repo.observePlayers(gameId).first().associate { it.id to it.word }.let { w -> order.map { w.getValue(it) } }

    /**
     * Builds a started game with Ana, Bo and Cy, and returns its id with the turn order the game
     * stored.
     */
    private suspend fun started(): Pair<String, List<String>> {
        val (gameId, _) = repo.createGame("Ana").getOrThrow()
        repo.joinGame(gameId, "Bo").getOrThrow()
        repo.joinGame(gameId, "Cy").getOrThrow()
        repo.startGame(gameId).getOrThrow()
        return gameId to repo.observeGame(gameId).first().playerOrder
    }

    /**
     * Only "2468" passes. A wrong PIN and an empty one are both refused.
     */
    @Test fun verifyPinTakesOnlyTheConfigPin() = runBlocking {
        assertTrue(admin.verifyPin("2468"))
        assertFalse(admin.verifyPin("1234"))
        assertFalse(admin.verifyPin(""))
    }

    @Test fun cycleFollowsTheTurnOrderAndShuffleKeepsTheWords() = runBlocking {
        val (gameId, order) = started()
        val dealt = words(gameId, order)
        admin.cycleWords(gameId).getOrThrow()
        // With dealt words [a, b, c], cycling gives [b, c, a]: each player takes the next player's
        // word, and the last takes the first's.
        assertEquals("each takes the next player's word", listOf(dealt[1], dealt[2], dealt[0]), words(gameId, order))
        admin.shuffleWords(gameId).getOrThrow()
        // Shuffling may move words between players, but the sorted words stay the same.
        assertEquals(dealt.sorted(), words(gameId, order).sorted())
    }

    @Test fun cleanupDeletesEndedAndLongUnfinishedGamesWithTheirPlayers() = runBlocking {
        val (fresh, _) = repo.createGame("Ana").getOrThrow()
        val (playing, _) = started()
        val (finished, _) = started()
        db.collection("games").document(finished).update("status", "FINISHED").await()
        val (terminated, _) = repo.createGame("Bo").getOrThrow()
        admin.terminateGame(terminated).getOrThrow()
        val (old, _) = started()
        val twoDaysAgo = Timestamp(Date(System.currentTimeMillis() - 48 * 3_600_000L))
        db.collection("games").document(old).update("createdAt", twoDaysAgo).await()
        // The terminated game is missing from the active list, while the finished and old games
        // still appear with their player counts.
        val active = admin.observeAllActiveGames().first().associate { it.id to it.playerCount }
        assertEquals(mapOf(fresh to 1, playing to 3, finished to 3, old to 3), active)

        // Cleanup removes the finished, terminated and two-day-old games and returns 3. The
        // unstarted fresh game and the running game are kept.
        assertEquals(3, admin.cleanupStaleGames().getOrThrow())
        assertEquals(listOf(fresh, playing), db.collection("games").get().await().documents.map { it.id })
        listOf(finished, terminated, old).forEach {
            // Each removed game's players subcollection is emptied too.
            assertTrue(db.collection("games/$it/players").get().await().documents.isEmpty())
        }
        // A second run finds nothing left to remove and returns 0.
        assertEquals(0, admin.cleanupStaleGames().getOrThrow())
    }

    @Test fun announcementsExpireAndPushesAreTakenOnce() = runBlocking {
        assertNull(admin.fetchAnnouncement())
        // An expiry one millisecond in the past makes the announcement unavailable at once.
        admin.sendAnnouncement("Old", "gone", System.currentTimeMillis() - 1).getOrThrow()
        assertNull(admin.fetchAnnouncement())
        admin.sendAnnouncement("Always", "here", 0).getOrThrow()
        assertEquals("Always", admin.fetchAnnouncement()?.title)

        admin.sendPushNotification("One", "a").getOrThrow()
        admin.sendPushNotification("Two", "b").getOrThrow()
        // Due notifications come back in the order they were sent, and fetching clears them, so
        // the next fetch is empty.
        assertEquals(listOf("One", "Two"), admin.fetchAndClearDueNotifications().map { it.title })
        assertTrue(admin.fetchAndClearDueNotifications().isEmpty())
    }
}
