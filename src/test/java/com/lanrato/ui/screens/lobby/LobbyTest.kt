/*
 * Drives the lobby with one player on the screen, who creates or joins a room through the menu in
 * enterLobby. The other players join, leave or are removed through GameRepository. Each test then
 * waits for the lobby to show the change, such as the uppercased player count, the host's controls
 * or a return to the menu. The room id and player id of the screen's player come from
 * SessionManager after enterLobby.
 */
package com.lanrato.ui.screens.lobby

import android.content.ClipboardManager
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.firebase.firestore.FirebaseFirestore
import com.lanrato.AppTest
import com.lanrato.R
import com.lanrato.data.SessionManager
import com.lanrato.data.repository.GameRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The lobby with two or three players: the UI player and others on the same backend through GameRepository. */
@Config(qualifiers = "w411dp-h891dp-xhdpi") // a phone's screen, so three players fit in the list
class LobbyTest : AppTest() {
    private val repo = GameRepository.getInstance()

    private fun players(gameId: String) = runBlocking { repo.observePlayers(gameId).first() }

    /** Opens the lobby from the menu: creates a room, or joins [code] when given; returns the room code. */
    private fun enterLobby(name: String, code: String? = null): String {
        waitFor(string(R.string.create_game))
        click(string(if (code == null) R.string.create_game else R.string.join_game))
        if (code != null) type(string(R.string.room_code_entry), code)
        type(string(R.string.your_name), name)
        click(string(if (code == null) R.string.btn_create else R.string.btn_join))
        waitFor(string(R.string.lobby_title))
        // SessionManager holds the room the screen's player entered, so the returned code works
        // for both the create and the join path.
        return SessionManager.gameId
    }

    @Test
    fun everyoneSeesTheRoomCodeAndThePlayersComingAndGoing() {
        val gameId = enterLobby("Ana")
        waitFor(gameId)
        rule.onNodeWithContentDescription("Copy room code").performClick()
        // The copy icon puts the bare room code on the system clipboard as its first item.
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(gameId, clip.getItemAt(0).text.toString())
        // The players_count text is matched uppercased, as the lobby shows it.
        waitFor(string(R.string.players_count, 1).uppercase())
        val (_, boId) = runBlocking { repo.joinGame(gameId, "Bo").getOrThrow() }
        waitFor("Bo")
        waitFor(string(R.string.players_count, 2).uppercase())
        // A leave made outside the screen removes Bo from the list and drops the count back to
        // one.
        runBlocking { repo.leaveGame(gameId, boId) }
        waitFor(string(R.string.players_count, 1).uppercase())
        rule.onNodeWithText("Bo").assertDoesNotExist()
    }

    @Test
    fun theHostKicksAPlayerThroughTheKickDialog() {
        val gameId = enterLobby("Ana")
        runBlocking { repo.joinGame(gameId, "Bo").getOrThrow() }
        waitFor("Bo")
        // Only Bo can be kicked, so there is a single kick icon, and it opens a dialog naming Bo.
        rule.onNodeWithContentDescription(string(R.string.kick_player)).performClick()
        waitFor(string(R.string.kick_title, "Bo"))
        click(string(R.string.kick))
        waitFor(string(R.string.players_count, 1).uppercase())
        assertEquals(listOf("Ana"), players(gameId).map { it.name })
    }

    @Test
    fun aNonHostWaitsForTheHostAndAKickSendsThemToTheMenu() {
        val (gameId, hostId) = runBlocking { repo.createGame("Ana").getOrThrow() }
        // Bo is on the screen and joins Ana's room by its code, so Bo is not the host.
        enterLobby("Bo", gameId)
        waitFor(string(R.string.players_count, 2).uppercase())
        waitFor(string(R.string.waiting_for_host))
        rule.onNodeWithText(string(R.string.start_game)).assertDoesNotExist()
        // A player who is not the host gets neither a start button nor kick icons.
        rule.onNodeWithContentDescription(string(R.string.kick_player)).assertDoesNotExist()
        // The host's kick removes the player from the game, as the kick dialog does.
        runBlocking { repo.leaveGame(gameId, SessionManager.playerId) }
        waitFor(string(R.string.create_game))
        assertEquals(listOf(hostId), players(gameId).map { it.id })
    }

    @Test
    fun aLeavingHostHandsOnTheHostAndLeavingAsksFirst() {
        val (gameId, hostId) = runBlocking { repo.createGame("Ana").getOrThrow() }
        enterLobby("Bo", gameId)
        // SessionManager.playerId is Bo's id once Bo has entered the lobby.
        val boId = SessionManager.playerId
        val (_, cyId) = runBlocking { repo.joinGame(gameId, "Cy").getOrThrow() }
        waitFor(string(R.string.players_count, 3).uppercase())
        runBlocking { repo.leaveGame(gameId, hostId) }
        // With Ana gone, Bo on the screen becomes host and gets an enabled start button, since Bo
        // and Cy make two players.
        waitFor(string(R.string.start_game))
        rule.onNodeWithText(string(R.string.start_game)).assertIsEnabled()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor(string(R.string.leave_game_title))
        click(string(R.string.stay))
        assertTrue(players(gameId).any { it.id == boId })
        rule.onNodeWithContentDescription(string(R.string.leave_game)).performClick()
        waitFor(string(R.string.leave_game_title))
        click(string(R.string.leave))
        waitFor(string(R.string.create_game))
        val left = players(gameId)
        assertEquals(listOf(cyId), left.map { it.id })
        // Cy, the only player left, now holds the host flag.
        assertTrue(left.single().isHost)
    }

    @Test
    fun startNeedsTwoPlayersAndAWordForEachThenOpensTheGame() {
        val gameId = enterLobby("Ana")
        // need_more_players with 1 asks for one more player and is shown as a disabled button.
        waitFor(string(R.string.need_more_players, 1))
        rule.onNodeWithText(string(R.string.need_more_players, 1)).assertIsNotEnabled()
        runBlocking { repo.joinGame(gameId, "Bo").getOrThrow() }
        waitFor(string(R.string.start_game))
        val config = FirebaseFirestore.getInstance().document("admin/config")
        // One word for two players is refused with the pool message, while two words are enough.
        runBlocking { config.update("words", listOf("cat")).await() }
        click(string(R.string.start_game))
        // substring = true because the message goes on past this prefix.
        waitFor("Not enough words in the pool", substring = true)
        click(string(R.string.ok))
        runBlocking { config.update("words", listOf("cat", "dog")).await() }
        click(string(R.string.start_game))
        waitFor(string(R.string.your_word_label).uppercase())
    }
}
