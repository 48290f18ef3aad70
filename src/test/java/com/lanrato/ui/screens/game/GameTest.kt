/*
 * Plays a three-player game with Ana on the screen, while Bo and Cy act only through
 * GameRepository, and checks what Ana's game screen shows at each step. start creates the room on
 * the menu, sets a three-word pool, adds the others and starts the game from the lobby. pass then
 * skips turns through the repository until a chosen player is active. start sets gameId, so
 * game(), players() and every sync call on the room need start to have run first.
 */
package com.lanrato.ui.screens.game

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.google.firebase.firestore.FirebaseFirestore
import com.lanrato.AppTest
import com.lanrato.R
import com.lanrato.data.model.GameStatus
import com.lanrato.data.repository.GameRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w411dp-h891dp-xhdpi")
class GameTest : AppTest() {
    private val repo = GameRepository.getInstance()
    private val db = FirebaseFirestore.getInstance()
    private lateinit var gameId: String

    /**
     * Runs a suspend call on the repository to completion on the test thread and returns its
     * result.
     */
    private fun <T> sync(block: suspend GameRepository.() -> T) = runBlocking { repo.block() }
    private fun game() = sync { observeGame(gameId).first() }
    /**
     * Keyed by name, so the names used must be distinct.
     */
    private fun players() = sync { observePlayers(gameId).first() }.associateBy { it.name }
    /** Ana creates a game in the menu, [others] join it, Ana starts it from the lobby; then see [pass]. */
    private fun start(vararg others: String, turn: String): String {
        // Exactly three words for three players, so they are dealt one each.
        runBlocking { db.document("admin/config").update("words", listOf("apple", "banana", "cherry")).await() }
        waitFor(string(R.string.create_game))
        click(string(R.string.create_game))
        type(string(R.string.your_name), "Ana")
        click(string(R.string.btn_create))
        waitFor(string(R.string.lobby_title))
        // Ana's room is the only stored game, so single() finds its code; it throws if there are
        // more.
        gameId = runBlocking { db.collection("games").get().await() }.documents.single().id
        others.forEach { sync { joinGame(gameId, it, "🐶") }.getOrThrow() }
        waitFor(string(R.string.start_game))
        click(string(R.string.start_game))
        waitFor(string(R.string.your_word_label).uppercase())
        return pass(turn)
    }

    /** The active players skip until it is [name]'s turn; returns who plays after [name]. */
    private fun pass(name: String): String {
        val id = players().getValue(name).id
        // Each skip is made by whoever is active, so every pass advances the turn until name's
        // player is active.
        while (game().activePlayerId != id) sync { skipTurn(gameId, game().activePlayerId) }
        settle()
        val order = game().playerOrder
        // % order.size wraps, so the player after the last in order is the first; for example,
        // index 2 of 3 gives index 0.
        return players().values.single { it.id == order[(order.indexOf(id) + 1) % order.size] }.name
    }

    @Test
    fun everyoneSeesWhoseTurnItIsAndTheOthersWordsButNotTheirOwn() {
        start("Bo", "Cy", turn = "Bo")
        val words = players().mapValues { it.value.word }
        rule.onNodeWithText("Bo's turn".uppercase()).assertExists()
        rule.onNodeWithText(string(R.string.type_your_guess)).assertDoesNotExist()
        // Ana's own card shows ??? in place of her word, while the other two words are shown.
        rule.onNodeWithText("???").assertExists()
        rule.onNodeWithText(words.getValue("Bo")).assertExists()
        rule.onNodeWithText(words.getValue("Cy")).assertExists()
        rule.onNodeWithText(words.getValue("Ana")).assertDoesNotExist()
        pass("Ana")
        rule.onNodeWithText("Your turn".uppercase()).assertExists()
        rule.onNodeWithText(string(R.string.type_your_guess)).assertExists()
    }

    @Test
    fun wrongGuessesAndSkipsPassTheTurnAndARightGuessInAnyCaseShowsTheWord() {
        // after is the player who follows Ana, so each turn Ana gives up passes to them.
        val after = start("Bo", "Cy", turn = "Ana")
        type(string(R.string.type_your_guess), "nope")
        click(string(R.string.guess))
        waitFor("$after's turn".uppercase())
        pass("Ana")
        click(string(R.string.skip_turn))
        waitFor("$after's turn".uppercase())
        pass("Ana")
        val word = players().getValue("Ana").word
        type(string(R.string.type_your_guess), word.uppercase())
        click(string(R.string.guess))
        waitFor("$after's turn".uppercase())
        rule.onNodeWithText(word).assertExists()
        rule.onNodeWithText(string(R.string.already_guessed).uppercase()).assertExists()
        // The wrong guess and the right one count as questions, but the skip does not, which gives
        // 2.
        assertEquals(2, players().getValue("Ana").questionCount)
        // The guessed player is passed over; two are left, so the game goes on.
        sync { skipTurn(gameId, game().activePlayerId) }
        sync { skipTurn(gameId, game().activePlayerId) }
        // With Ana passed over, the two skips go from after to the third player and back to after.
        assertEquals(players().getValue(after).id, game().activePlayerId)
        assertEquals(GameStatus.PLAYING, game().status)
    }

    @Test
    fun theGameEndsForEveryoneWhenOnePlayerIsLeftUnguessed() {
        start("Bo", "Cy", turn = "Bo")
        // A player who has left no longer counts as unguessed.
        sync { leaveGame(gameId, players().getValue("Cy").id) }
        // Bo guesses right; with Cy gone, only Ana is left unguessed, so the game finishes.
        sync { submitGuess(gameId, players().getValue("Bo").id, players().getValue("Bo").word) }
        waitFor(string(R.string.results_title))
        assertEquals(GameStatus.FINISHED, game().status)
    }

    @Test
    fun leavingMidGameAsksFirstReturnsToTheMenuAndPassesTheTurn() {
        val after = start("Bo", "Cy", turn = "Ana")
        rule.onNodeWithContentDescription(string(R.string.leave_game)).performClick()
        settle()
        click(string(R.string.stay))
        // Stay closes the dialog and leaves all three players in the room.
        rule.onNodeWithText(string(R.string.leave)).assertDoesNotExist()
        assertEquals(setOf("Ana", "Bo", "Cy"), players().keys)
        // The system back press opens the same leave dialog as the icon.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        settle()
        click(string(R.string.leave))
        waitFor(string(R.string.create_game))
        assertEquals(setOf("Bo", "Cy"), players().keys)
        // Ana held the turn when she left, so it passes to the next player.
        assertEquals(players().getValue(after).id, game().activePlayerId)
    }

    @Test
    fun theTrollPanelNeedsThePinAndItsChangesShowOnTheCards() {
        start("Bo", "Cy", turn = "Bo")
        // A long press on the turn banner opens the PIN prompt for the troll panel.
        rule.onNodeWithText("Bo's turn".uppercase()).performTouchInput { longClick() }
        settle()
        type(string(R.string.pin), "1111")
        click(string(R.string.unlock))
        waitFor("Wrong PIN")
        type(string(R.string.pin), "2468")
        click(string(R.string.unlock))
        waitFor(string(R.string.troll_panel_title))

        click(string(R.string.btn_change) + " 🐶 Bo")
        type(string(R.string.troll_new_word_field), "kiwi")
        // Each player's Change button is labelled with the avatar and name, and the last Change
        // node is the dialog's confirm button.
        rule.onAllNodesWithText(string(R.string.btn_change)).onLast().performClick()
        settle()
        // Excluding editable nodes makes kiwi match the shown text rather than a text field still
        // holding it.
        rule.onNode(hasText("kiwi") and !hasSetTextAction()).assertExists()
        val cyWord = players().getValue("Cy").word

        click(string(R.string.btn_swap))
        // "🐶 Bo" is taken at its first occurrence and "🐶 Cy" at its second, one pick for each side
        // of the swap.
        rule.onAllNodesWithText("🐶 Bo")[0].performClick()
        rule.onAllNodesWithText("🐶 Cy")[1].performClick()
        rule.onAllNodesWithText(string(R.string.btn_swap)).onLast().performClick()
        settle()
        // Bo now holds Cy's old word, and Cy holds kiwi.
        assertEquals(listOf(cyWord, "kiwi"), listOf("Bo", "Cy").map { players().getValue(it).word })
        rule.onNodeWithText(cyWord).assertExists()
        rule.onNodeWithText("kiwi").assertExists()

        click(string(R.string.troll_same_word))
        type(string(R.string.troll_word_field), "mango")
        click(string(R.string.btn_apply))
        assertEquals(setOf("mango"), players().values.map { it.word }.toSet())
        // All three players hold mango, but Ana's card shows ???, so two cards show it.
        assertEquals(2, rule.onAllNodesWithText("mango").fetchSemanticsNodes().size)
        rule.onNodeWithText("???").assertExists()
        // Once unlocked, a long press opens the panel again without the PIN.
        click(string(R.string.btn_close))
        rule.onNodeWithText(string(R.string.troll_panel_title)).assertDoesNotExist()
        rule.onNodeWithText("Bo's turn".uppercase()).performTouchInput { longClick() }
        waitFor(string(R.string.troll_panel_title))
        rule.onNodeWithText(string(R.string.admin_access)).assertDoesNotExist()
    }
}
