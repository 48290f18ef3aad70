/*
 * Runs the admin screens through the app's UI, while setting up and checking the backend directly
 * through GameRepository, AdminRepository and the admin/config and admin/announcement documents.
 * Most tests enter through openAdmin: a long press on the menu's emblem, the PIN, then a tab. tap,
 * delete and the typed-field override are the small steps that drive the screens. Some tests first
 * build a game on the menu's screens through playing(), so that trolling calls can be checked on
 * Ana's own game screen.
 */
package com.lanrato.ui.screens.admin

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties.Text
import androidx.compose.ui.semantics.SemanticsProperties.VerticalScrollAxisRange
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyIsDefined
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore
import com.lanrato.AppTest
import com.lanrato.R
import com.lanrato.data.model.GameStatus
import com.lanrato.data.repository.AdminRepository
import com.lanrato.data.repository.GameRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The admin jobs from the menu's PIN. Backend calls stay in short runBlocking blocks, which would hold the UI. */
@Config(qualifiers = "w411dp-h891dp")
class AdminTest : AppTest() {
    private val db = FirebaseFirestore.getInstance()
    private val admin = AdminRepository.getInstance()
    private val games = GameRepository.getInstance()
    /**
     * Matches the node that has a vertical scroll range, which is the admin list; onNode needs
     * exactly one such node on screen.
     */
    private val list = keyIsDefined(VerticalScrollAxisRange)

    override fun type(label: String, text: String) {
        super.type(label, text)
        settle(200)
    }

    /** Scrolls the admin list to [text] and taps it. */
    private fun tap(text: String) {
        rule.mainClock.autoAdvance = true // the list scrolls by animation, and nothing here animates for ever
        // performScrollToNode fails if no list item has the text, so tap only works for labels
        // inside the admin list.
        rule.onNode(list).performScrollToNode(hasText(text))
        click(text)
    }

    /** Taps the delete icon, or the [icon] given, on the row of [text]. */
    private fun delete(text: String, icon: Int = R.string.btn_delete) {
        tap(text)
        val row = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot
        // Several rows carry an icon with the same description, so the icon is picked by its
        // vertical centre falling between the row's top and bottom.
        rule.onNode(hasContentDescription(string(icon)) and
            SemanticsMatcher("on the row of $text") { it.boundsInRoot.center.y in row.top..row.bottom }).performClick()
        settle(500)
    }

    /** Long press on the menu's emblem (above the wordmark), the seed's PIN, then [tab]. */
    private fun openAdmin(tab: Int) {
        waitFor("WHAT")
        val word = rule.onNodeWithText("WHAT").fetchSemanticsNode().boundsInRoot
        // The emblem is reached by pressing above the top edge of the wordmark, at its horizontal
        // centre, which depends on the layout at the configured screen size.
        rule.onRoot().performTouchInput { longClick(Offset(word.center.x, word.top - 98.dp.toPx())) }
        waitFor(string(R.string.unlock))
        type(string(R.string.pin), "2468")
        click(string(R.string.unlock))
        waitFor(string(tab))
        click(string(tab))
    }

    /**
     * Returns the raw field value; callers cast it, for example to List<*> for words and
     * bannedNames.
     */
    private fun config(field: String) = runBlocking { db.document("admin/config").get().await().get(field) }

    /** Ana's game (made on the screen, or else here), joined by [others] and started. */
    private fun started(vararg others: String): String = runBlocking {
        // Takes a stored game first, so after playing() this picks Ana's room made on the screen;
        // it assumes no other game is stored.
        val code = db.collection("games").get().await().documents.firstOrNull()?.id
            ?: games.createGame("Ana").getOrThrow().first
        others.forEach { games.joinGame(code, it).getOrThrow() }
        games.startGame(code).getOrThrow()
        code
    }

    @Test fun wordsAndBannedNamesAreAddedAndRemoved() {
        openAdmin(R.string.tab_words)
        type(string(R.string.admin_new_word), "zeppelin")
        // Requiring isEnabled makes onNode match a single Add button, the one the typed word
        // enabled.
        rule.onNode(hasText(string(R.string.btn_add)) and isEnabled()).performClick()
        settle()
        assertTrue("zeppelin" in config("words") as List<*>)
        delete("zeppelin")
        // The delete icon opens a confirmation whose button has the same label, and this click
        // confirms it.
        click(string(R.string.btn_delete))
        assertTrue("zeppelin" !in config("words") as List<*>)

        tap(string(R.string.admin_name_to_ban))
        type(string(R.string.admin_name_to_ban), "Troll")
        rule.onNode(hasText(string(R.string.btn_add)) and isEnabled()).performClick()
        settle()
        rule.onNodeWithContentDescription(string(R.string.back_to_menu)).performClick()
        settle() // the admin screen fades out
        click(string(R.string.create_game))
        // A trailing space and lowercase letters still hit the ban on "Troll".
        type(string(R.string.your_name), "troll ")
        click(string(R.string.btn_create))
        waitFor("This name is not allowed")
        click(string(R.string.ok))

        openAdmin(R.string.tab_words)
        delete("Troll")
        // Removing the only banned name leaves an empty list, not a missing field.
        assertEquals(emptyList<String>(), config("bannedNames"))
    }

    @Test fun statsShowTheRealCountsAndReset() {
        // One game with Ana and Bo, so the stats should read one game and two players.
        started("Bo")
        openAdmin(R.string.stats)
        // Joins the Text of the list's direct children with spaces and looks for each label
        // followed by its number, as in "<games label> 1 <players label> 2".
        fun shown(games: Int, players: Int) = "${string(R.string.admin_total_games)} $games " +
            "${string(R.string.admin_total_players)} $players" in rule.onNode(list).fetchSemanticsNode().children
                .flatMap { it.config.getOrElse(Text) { emptyList() } }.joinToString(" ")
        assertTrue(shown(1, 2))
        click(string(R.string.admin_reset_stats))
        // Reset needs a confirmation before it sets both counters to zero.
        click(string(R.string.confirm))
        waitFor("Stats reset")
        assertTrue(shown(0, 0))
    }

    @Test fun inAppNotificationWithAnExpiryShowsOnceOnTheNextStart() {
        openAdmin(R.string.tab_notify)
        type(string(R.string.field_title), "Tonight")
        type(string(R.string.field_message), "Party at 8")
        tap("1 h")
        tap(string(R.string.btn_send_all))
        waitFor("Notification sent")
        click(string(R.string.ok))
        val expiresAt = runBlocking { db.document("admin/announcement").get().await().getLong("expiresAt")!! }
        // expiresAt must fall within ten seconds short of one hour from now (3,590,000 to
        // 3,600,000 ms), which allows for the time the send and the read took.
        assertTrue(expiresAt - System.currentTimeMillis() in 3_590_000..3_600_000)
        // Recreating the activity acts as a new app start: the announcement shows on the first
        // one, and after OK the second start no longer shows it.
        rule.activityRule.scenario.recreate()
        waitFor("Party at 8")
        click(string(R.string.ok))
        rule.activityRule.scenario.recreate()
        settle()
        rule.onNodeWithText("Party at 8").assertDoesNotExist()
    }

    @Test fun pushNotificationShowsOnceOnTheNextStart() {
        openAdmin(R.string.tab_notify)
        type(string(R.string.field_title), "News")
        type(string(R.string.field_message), "New words added")
        tap(string(R.string.notify_push))
        tap(string(R.string.btn_send_all))
        waitFor("Notification sent")
        click(string(R.string.ok))
        rule.activityRule.scenario.recreate()
        waitFor("New words added")
        click(string(R.string.ok))
        rule.activityRule.scenario.recreate()
        settle()
        rule.onNodeWithText("New words added").assertDoesNotExist()
    }

    /** Ana's game made on the menu's screens, joined by Bo and Cy and started: Ana's game screen shows. */
    private fun playing(): String {
        waitFor(string(R.string.create_game))
        click(string(R.string.create_game))
        type(string(R.string.your_name), "Ana")
        click(string(R.string.btn_create))
        waitFor(string(R.string.lobby_title))
        // Ana's room was made on the screen, so started() finds it as the only game and adds Bo
        // and Cy through the repository.
        val code = started("Bo", "Cy")
        waitFor(string(R.string.everyone_else_words).uppercase())
        return code
    }

    @Test fun theGamesTabShufflesSkipsKicksAndTerminates() {
        val code = started("Bo", "Cy")
        val order = runBlocking { games.observeGame(code).first().playerOrder }
        fun words() = runBlocking { games.observePlayers(code).first().map { it.word }.sorted() }
        val dealt = words()
        openAdmin(R.string.tab_games)
        click(string(R.string.troll_expand))
        tap(string(R.string.troll_shuffle_words))
        waitFor("Words shuffled!")
        click(string(R.string.ok))
        // Sorted, the word list is unchanged: the shuffle moved words between players without
        // changing which words are dealt.
        assertEquals(dealt, words())
        tap(string(R.string.skip_turn))
        waitFor("Turn skipped!")
        click(string(R.string.ok))
        assertEquals(order[1], runBlocking { games.observeGame(code).first().activePlayerId })
        val kicked = runBlocking { games.observePlayers(code).first() }.first { it.id == order[2] }.name
        // Player rows show the name after a leading space, hence " $kicked"; the kick icon is then
        // found on that row.
        delete(" $kicked", R.string.kick_player)
        rule.onNodeWithText(" $kicked").assertDoesNotExist()
        assertEquals(order.take(2).toSet(), runBlocking { games.observePlayers(code).first().map { it.id }.toSet() })
        // Kicking order[2], who was not active, leaves the turn with order[1].
        assertEquals(order[1], runBlocking { games.observeGame(code).first().activePlayerId })
        tap(string(R.string.admin_terminate_game))
        click(string(R.string.admin_terminate))
        // Terminating takes the game off the admin list, which then shows the no-games text, while
        // the document stays with terminated set.
        waitFor(string(R.string.admin_no_games))
        assertTrue(runBlocking { games.observeGame(code).first().terminated })
    }

    @Test fun playersScreensFollowTheTrollingUntilTermination() {
        val code = playing()
        val players = runBlocking { games.observePlayers(code).first() }
        val id = players.associate { it.name to it.id }
        val anaWord = players.first { it.name == "Ana" }.word
        fun troll(action: suspend () -> Result<Unit>) = runBlocking { action().getOrThrow() }

        troll { admin.changeWord(code, id.getValue("Bo"), "zeppelin") }
        waitFor("zeppelin")
        troll { admin.swapWords(code, id.getValue("Ana"), id.getValue("Bo")) }
        // After the swap Ana holds zeppelin, which is hidden from her, and Bo's card shows Ana's
        // old word.
        waitFor(anaWord)
        rule.onNodeWithText("zeppelin").assertDoesNotExist()
        troll { admin.cycleWords(code) }
        // cycleWords moves zeppelin off Ana, so it shows again on another card.
        waitFor("zeppelin")
        troll { admin.giveEveryoneSameWord(code, "ufo") }
        // Everyone holds ufo, but Ana's own card is hidden, so exactly two cards show it; the
        // clock is advanced by hand in 100 ms steps while waiting.
        rule.waitUntil(10_000) { rule.mainClock.advanceTimeBy(100); rule.onAllNodes(hasText("ufo")).fetchSemanticsNodes().size == 2 }
        troll { admin.forceActiveTurn(code, id.getValue("Ana")) }
        waitFor(string(R.string.ask_question_hint))
        troll { admin.skipTurn(code) }
        val order = runBlocking { games.observeGame(code).first().playerOrder }
        // The player after Ana in playerOrder, wrapping with % 3 for the three players.
        val next = players.first { it.id == order[(order.indexOf(id["Ana"]) + 1) % 3] }.name
        waitFor(string(R.string.waiting_for_player, next))
        troll { admin.terminateGame(code) }
        waitFor(string(R.string.create_game))
    }

    @Test fun aKickedPlayerGoesToTheMenuAndTheOthersPlayOn() {
        val code = playing()
        val id = runBlocking { games.observePlayers(code).first() }.associate { it.name to it.id }
        // Ana, the player on the screen, is kicked mid-game; the other two and the PLAYING status
        // remain.
        runBlocking { admin.kickPlayer(code, id.getValue("Ana")) }
        waitFor(string(R.string.create_game))
        assertEquals(setOf("Bo", "Cy"), runBlocking { games.observePlayers(code).first().map { it.name }.toSet() })
        assertEquals(GameStatus.PLAYING, runBlocking { games.observeGame(code).first().status })
    }

    @Test fun staleGamesAreCleanedUpWithTheCountShown() {
        val fresh = runBlocking {
            val (finished, _) = games.createGame("Ana").getOrThrow()
            db.collection("games").document(finished).update("status", "FINISHED").await()
            admin.terminateGame(games.createGame("Bo").getOrThrow().first).getOrThrow()
            games.createGame("Cy").getOrThrow().first
        }
        openAdmin(R.string.stats)
        tap(string(R.string.admin_cleanup_games))
        click(string(R.string.confirm))
        // The finished room and the terminated room are stale, but the lobby room made last is
        // not, so two are deleted and only that one remains.
        waitFor("Deleted 2 stale games")
        assertEquals(listOf(fresh), runBlocking { db.collection("games").get().await().documents.map { it.id } })
    }
}
