/*
 * Drives GameRepository directly against the shared FirebaseFirestore instance, with no UI, and
 * checks each result, error message and stored document. Each test builds its own room through
 * createGame, joinGame and startGame. It then reads the state back through the same observe flows
 * the screens use, taking one emission as the current snapshot. The counters and lists in
 * admin/config are read back to show that creating, joining and starting update them. Counts such
 * as totalPlayers are asserted as absolute values, so every test relies on reset() running first.
 */
package com.lanrato.data.repository

import com.google.firebase.firestore.FirebaseFirestore
import com.lanrato.data.model.GameStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.CoroutineStart.UNDISPATCHED
import kotlinx.coroutines.async
import kotlinx.coroutines.yield
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.Timeout

/** GameRepository's jobs on the Firestore stand-in. */
class GameRepositoryTest {
    private val repo = GameRepository.getInstance()
    private val db = FirebaseFirestore.getInstance()

    /**
     * A test that waits on a flow which never emits fails after 30 seconds instead of hanging the
     * run.
     */
    @get:Rule val timeout: Timeout = Timeout.seconds(30)

    @Before fun reset() = db.reset()

    /**
     * Holds totalPlayers, totalGames, bannedNames and words; tests write the two lists and read
     * the two counters.
     */
    private suspend fun config() = db.document("admin/config").get().await()

    /**
     * first() takes only the current emission, so this is a snapshot, not a subscription.
     */
    private suspend fun players(gameId: String) = repo.observePlayers(gameId).first()

    private suspend fun game(gameId: String) = repo.observeGame(gameId).first()

    /** A started game of [names.size] players; returns the room code and the player ids in turn order. */
    private suspend fun started(vararg names: String): Pair<String, List<String>> {
        // The names must differ from each other ignoring case and surrounding spaces, since
        // joinGame refuses " ana " in a room that has "Ana".
        val (gameId, _) = repo.createGame(names[0], "🐱").getOrThrow()
        names.drop(1).forEach { repo.joinGame(gameId, it).getOrThrow() }
        repo.startGame(gameId).getOrThrow()
        return gameId to game(gameId).playerOrder
    }

    /**
     * Throws NoSuchElementException if the id is not in the room, for example after that player
     * left.
     */
    private suspend fun wordOf(gameId: String, playerId: String) = players(gameId).first { it.id == playerId }.word

    @Test fun createGameMakesARoomWithItsHost() = runBlocking {
        val (gameId, hostId) = repo.createGame("Ana", "🐱").getOrThrow()
        assertTrue(gameId.matches(Regex("[A-Z]{6}")))
        val host = players(gameId).single()
        assertEquals(hostId, host.id)
        assertEquals("Ana" to "🐱", host.name to host.avatarEmoji)
        assertTrue(host.isHost)
        // Creating a room counts the host as a player, so the counter goes from 0 to 1.
        assertEquals(1L, config().getLong("totalPlayers"))
    }

    @Test fun bannedNamesAreRefusedInAnyCase() = runBlocking {
        db.document("admin/config").update("bannedNames", listOf("Troll")).await()
        // Matching trims and ignores case: " tROLL " hits the banned "Troll", and so does "troll"
        // on join.
        assertEquals("This name is not allowed", repo.createGame(" tROLL ").exceptionOrNull()?.message)
        val (gameId, _) = repo.createGame("Ana").getOrThrow()
        assertEquals("This name is not allowed", repo.joinGame(gameId, "troll").exceptionOrNull()?.message)
    }

    @Test fun joinGameChecksTheRoomAndTheName() = runBlocking {
        val (gameId, _) = repo.createGame("Ana").getOrThrow()
        assertEquals("Room not found", repo.joinGame("ZZZZZZ", "Bo").exceptionOrNull()?.message)
        // " ana " clashes with the host "Ana", so names are compared trimmed and
        // case-insensitively.
        assertTrue(repo.joinGame(gameId, " ana ").isFailure)
        // A lowercase code is accepted, and the stored uppercase code is returned.
        val (code, _) = repo.joinGame(gameId.lowercase(), "Bo").getOrThrow()
        assertEquals(gameId, code)
        assertEquals(listOf("Ana", "Bo"), players(gameId).map { it.name })
        // Joins count toward totalPlayers just as the host's creation did.
        assertEquals(2L, config().getLong("totalPlayers"))
        repo.startGame(gameId).getOrThrow()
        assertEquals("Game already in progress", repo.joinGame(gameId, "Cy").exceptionOrNull()?.message)
    }

    @Test fun observersEmitOnEveryChange() = runBlocking {
        val (gameId, _) = repo.createGame("Ana").getOrThrow()
        // UNDISPATCHED runs each collector up to its first suspension at once, so both subscribe
        // before any change below; take(3) expects the initial one-player list and then one
        // emission per join.
        val counts = async(start = UNDISPATCHED) { repo.observePlayers(gameId).take(3).toList().map { it.size } }
        // take(2) expects LOBBY and then PLAYING, so the two joins must not produce a game
        // emission of their own.
        val statuses = async(start = UNDISPATCHED) { repo.observeGame(gameId).take(2).toList().map { it.status } }
        // Lets both collectors take their first emission before the writes start.
        yield()
        repo.joinGame(gameId, "Bo").getOrThrow()
        repo.joinGame(gameId, "Cy").getOrThrow()
        repo.startGame(gameId).getOrThrow()
        assertEquals(listOf(1, 2, 3), counts.await())
        assertEquals(listOf(GameStatus.LOBBY, GameStatus.PLAYING), statuses.await())
    }

    @Test fun startGameNeedsPlayersAndWords() = runBlocking {
        val (gameId, _) = repo.createGame("Ana").getOrThrow()
        // A lone host cannot start, because at least two players are needed.
        assertTrue(repo.startGame(gameId).isFailure)
        repo.joinGame(gameId, "Bo").getOrThrow()
        repo.joinGame(gameId, "Cy").getOrThrow()
        // Three players and two words fails, so the pool must hold at least one word per player;
        // three words pass below.
        db.document("admin/config").update("words", listOf("cat", "dog")).await()
        assertTrue(repo.startGame(gameId).exceptionOrNull()!!.message!!.startsWith("Not enough words in the pool"))
        db.document("admin/config").update("words", listOf("cat", "dog", "sun")).await()
        repo.startGame(gameId).getOrThrow()
        val state = game(gameId)
        assertEquals(GameStatus.PLAYING, state.status)
        assertEquals(players(gameId).map { it.id }.toSet(), state.playerOrder.toSet())
        assertEquals(state.playerOrder.first(), state.activePlayerId)
        // With exactly three words for three players, each word is dealt once.
        assertEquals(setOf("cat", "dog", "sun"), players(gameId).map { it.word }.toSet())
        assertEquals(1L, config().getLong("totalGames"))
    }

    @Test fun onlyTheActivePlayerMovesTheTurn() = runBlocking {
        val (gameId, order) = started("Ana", "Bo", "Cy")
        // order[1] is not active, so even its own right word returns false and leaves the turn
        // alone.
        assertFalse(repo.submitGuess(gameId, order[1], wordOf(gameId, order[1])).getOrThrow())
        // A skip from a player who is not active is ignored as well, so order[0] stays active.
        repo.skipTurn(gameId, order[2]).getOrThrow()
        assertEquals(order[0], game(gameId).activePlayerId)
        assertFalse(repo.submitGuess(gameId, order[0], "nothing").getOrThrow())
        assertEquals(order[1], game(gameId).activePlayerId)
        repo.skipTurn(gameId, order[1]).getOrThrow()
        assertEquals(order[2], game(gameId).activePlayerId)
        // The wrong guess counted as one question for order[0].
        assertEquals(1, players(gameId).first { it.id == order[0] }.questionCount)
    }

    @Test fun rightGuessesSkipGuessedPlayersAndFinishWithScores() = runBlocking {
        val (gameId, order) = started("Ana", "Bo", "Cy", "Di")
        // The right word is sent uppercased with a leading space, which passes only because
        // matching trims and ignores case.
        suspend fun guess(i: Int, right: Boolean) =
            repo.submitGuess(gameId, order[i], if (right) " " + wordOf(gameId, order[i]).uppercase() else "no").getOrThrow()
        assertTrue(guess(0, true))
        (1..3).forEach { assertFalse(guess(it, false)) }
        // After order[3]'s miss the turn wraps to order[0], who has already guessed, so it moves
        // on to order[1].
        assertEquals("the guessed player is passed over", order[1], game(gameId).activePlayerId)
        assertTrue(guess(1, true))
        assertFalse(guess(2, false))
        // After this skip, order[0] and order[1] are both passed over, so order[2] is active; two
        // players are still unguessed, so play goes on.
        repo.skipTurn(gameId, order[3]).getOrThrow()
        assertEquals(GameStatus.PLAYING, game(gameId).status)
        assertTrue(guess(2, true))
        // Only order[3] is left unguessed, which ends the game.
        assertEquals(GameStatus.FINISHED, game(gameId).status)
        val scores = players(gameId).associate { it.id to it.score }
        // The first right guess scores 100 and the second 75, while the guess that ended the game
        // scores 0, as order[3] does.
        assertEquals(listOf(100, 75, 0, 0), order.map { scores[it] })
    }

    @Test fun leavingHandsOnHostAndTheActiveOfTwoEndsTheGame() = runBlocking {
        val (gameId, hostId) = repo.createGame("Ana").getOrThrow()
        val (_, boId) = repo.joinGame(gameId, "Bo").getOrThrow()
        Thread.sleep(1100) // joinedAt counts in seconds
        val (_, cyId) = repo.joinGame(gameId, "Cy").getOrThrow()
        // Hosting passes to Bo, who joined a second before Cy; the Result of leaveGame is not
        // checked here.
        repo.leaveGame(gameId, hostId)
        assertEquals(boId, game(gameId).hostId)
        assertTrue(players(gameId).first { it.id == boId }.isHost)
        repo.startGame(gameId).getOrThrow()
        val active = game(gameId).activePlayerId
        // With two players, the active one leaving ends the game as FINISHED, but the room is not
        // terminated until the last player goes.
        repo.leaveGame(gameId, active)
        assertEquals(GameStatus.FINISHED, game(gameId).status)
        assertFalse(game(gameId).terminated)
        repo.leaveGame(gameId, if (active == boId) cyId else boId)
        assertTrue(game(gameId).terminated)
    }
}
