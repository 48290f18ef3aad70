/*
 * Drives MainScreen's navigation graph through the real UI. It goes from the menu through lobby,
 * game and results back to the menu, and opens the admin screen by long-pressing the emblem and
 * entering the PIN. A second player's actions go straight through GameRepository and stand in for
 * another device.
 */
package com.lanrato

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.lanrato.data.SessionManager
import com.lanrato.data.repository.GameRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** The navigation round trips through MainScreen's graph. */
class MainScreenTest : AppTest() {
    @Test
    fun menuToLobbyToGameToResultsAndBackToTheMenu() {
        val repo = GameRepository.getInstance()
        waitFor(string(R.string.create_game))
        click(string(R.string.create_game))
        type(string(R.string.your_name), "Ana")
        click(string(R.string.btn_create))
        waitFor(string(R.string.lobby_title))
        // Both ids are read from SessionManager once creating the game has reached the lobby.
        val (gameId, me) = SessionManager.gameId to SessionManager.playerId
        val (_, boId) = runBlocking { repo.joinGame(gameId, "Bo").getOrThrow() }
        waitFor(string(R.string.start_game))
        click(string(R.string.start_game))
        // The word label is shown upper-cased, so the expected text is upper-cased too.
        waitFor(string(R.string.your_word_label).uppercase())
        // After Bo's turn is skipped, the test waits for the guess field to appear.
        runBlocking { repo.skipTurn(gameId, boId).getOrThrow() }
        waitFor(string(R.string.type_your_guess))
        // The viewer's own word is read from the repository and typed as the guess. Guessing it
        // ends the game on the results screen.
        val word = runBlocking { repo.observePlayers(gameId).first() }.first { it.id == me }.word
        type(string(R.string.type_your_guess), word)
        click(string(R.string.guess))
        waitFor(string(R.string.results_title))
        click(string(R.string.back_to_menu))
        waitFor(string(R.string.create_game))
    }

    @Test
    fun menuToAdminByTheEmblemAndPinAndBack() {
        waitFor(string(R.string.create_game))
        // The emblem (no text of its own) sits 28 dp above the wordmark and is 140 dp tall.
        val wordmark = rule.onNodeWithText("WHAT").fetchSemanticsNode().boundsInRoot
        // 98 dp is the 28 dp gap plus half of the 140 dp emblem, so the press lands on the
        // emblem's centre.
        val above = with(rule.density) { 98.dp.toPx() }
        rule.onRoot().performTouchInput { longClick(Offset(wordmark.center.x, wordmark.top - above)) }
        waitFor(string(R.string.admin_access))
        // This is the same PIN that AdminRepositoryTest expects verifyPin to accept.
        type(string(R.string.pin), "2468")
        click(string(R.string.unlock))
        waitFor(string(R.string.tab_words))
        // The admin screen's back control is found by its content description, since it has no
        // text.
        rule.onNodeWithContentDescription(string(R.string.back_to_menu)).performClick()
        waitFor(string(R.string.create_game))
    }
}
