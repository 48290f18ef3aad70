/*
 * Plays a three-player game to the end and checks the ranking on the results screen. This device
 * joins through the menu as Ana, while the other players' moves are made directly through
 * GameRepository. The test then leaves through Back to menu and checks that only Ana has left the
 * room.
 */
package com.lanrato.ui.screens.results

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import com.lanrato.AppTest
import com.lanrato.R
import com.lanrato.data.repository.GameRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ResultsTest : AppTest() {
    private val repo = GameRepository.getInstance()

    @Test
    fun aFinishedGameRanksThePlayersAndBackToMenuLeavesIt() = runBlocking {
        // Bo makes the room, Ana (this device) joins it from the menu, Cy joins too, Bo starts it.
        val (gameId, boId) = repo.createGame("Bo").getOrThrow()
        waitFor(string(R.string.join_game))
        click(string(R.string.join_game))
        type(string(R.string.room_code_entry), gameId)
        type(string(R.string.your_name), "Ana")
        click(string(R.string.btn_join))
        waitFor(string(R.string.lobby_title))
        repo.joinGame(gameId, "Cy").getOrThrow()
        repo.startGame(gameId).getOrThrow()
        waitFor(string(R.string.your_word_label).uppercase())
        val players = repo.observePlayers(gameId).first().associateBy { it.name }
        // Words are read after the game starts, so each guess below uses the word actually dealt
        // to that player.
        val word = players.mapValues { it.value.word }
        // Skips whichever player is active, reading the game fresh on each pass, until it is
        // name's turn; it only returns once skipping reaches that player.
        suspend fun turnTo(name: String) {
            while (repo.observeGame(gameId).first().activePlayerId != players.getValue(name).id)
                repo.skipTurn(gameId, repo.observeGame(gameId).first().activePlayerId)
        }
        // Ana guesses at her first question, Bo at his second; Cy is left and the game ends.
        turnTo("Ana")
        repo.submitGuess(gameId, players.getValue("Ana").id, word.getValue("Ana"))
        turnTo("Bo")
        // Bo's wrong guess uses up his first question, so the right guess on his next turn counts
        // as his second, matching guessed_in 2 and 0 points.
        repo.submitGuess(gameId, boId, "nope")
        turnTo("Bo")
        repo.submitGuess(gameId, boId, word.getValue("Bo"))
        waitFor(string(R.string.results_title))
        settle(3_000) // the lobby and game screens fade out

        val ana = "Ana" + string(R.string.you_suffix)
        val expected = listOf(
            string(R.string.winner).uppercase(), ana, word["Ana"], string(R.string.pts, 100).uppercase(),
            string(R.string.questions_asked, 1), string(R.string.scores).uppercase(),
            "#1", ana, word["Ana"], string(R.string.guessed_in, 1), string(R.string.pts, 100),
            "#2", "Bo", word["Bo"], string(R.string.guessed_in, 2), string(R.string.pts, 0),
            "#3", "Cy", word["Cy"], string(R.string.did_not_guess), string(R.string.pts, 0),
        )
        // Gathers every text on screen in tree order and keeps only the strings that appear in
        // expected. The assert therefore checks order as well as presence: other texts are
        // ignored, but a listed string shown more or fewer times than it is listed fails.
        val shown = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        assertEquals(expected, shown.filter { it in expected })

        click(string(R.string.back_to_menu))
        waitFor(string(R.string.create_game))
        // Leaving removes Ana from the player list, while Bo and Cy stay in the game.
        assertEquals(listOf("Bo", "Cy"), repo.observePlayers(gameId).first().map { it.name })
    }
}
