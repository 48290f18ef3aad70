/*
 * Drives the main menu through the Compose test rule inherited from AppTest and reads the database
 * directly to check what the screens wrote or refused to write. Creating and joining a room are
 * each first tried with input that must be refused (a blank or banned name, a missing or unknown
 * room code) before a valid attempt that must reach the lobby. Database checks go through
 * FirebaseFirestore and the repositories inside runBlocking. The last two tests cover a name and
 * avatar that must survive an activity recreate, and a hidden admin PIN prompt.
 */
package com.lanrato.ui.screens.menu

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore
import com.lanrato.AppTest
import com.lanrato.R
import com.lanrato.data.SessionManager
import com.lanrato.data.repository.GameRepository
import com.lanrato.data.repository.ProfileRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MenuTest : AppTest() {
    /**
     * Matches only an editable field holding this text, so a prefilled name is not confused with
     * the same name shown as plain text elsewhere on the menu.
     */
    private fun field(text: String) = rule.onNode(hasSetTextAction() and hasText(text))

    @Test
    fun createGameNeedsANameAndOpensTheLobby() {
        // update rather than set keeps the other fields of admin/config, but it needs that
        // document to exist already, otherwise await throws.
        runBlocking { FirebaseFirestore.getInstance().document("admin/config").update("bannedNames", listOf("Troll")).await() }
        waitFor(string(R.string.create_game))
        click(string(R.string.create_game))
        // Typing an empty name clears anything prefilled from a saved profile, so the create
        // button has to be disabled.
        type(string(R.string.your_name), "")
        settle(200)
        rule.onNodeWithText(string(R.string.btn_create)).assertIsNotEnabled()
        // The click is still sent to the disabled button; the empty games collection below shows
        // that it created nothing.
        click(string(R.string.btn_create))
        assertTrue(runBlocking { FirebaseFirestore.getInstance().collection("games").get().await() }.documents.isEmpty())
        type(string(R.string.your_name), "Troll")
        click(string(R.string.btn_create))
        // Troll is on the banned list written at the start of the test; the refusal is an error
        // dialog, and closing it with OK also closes the create dialog, which is why it is opened
        // again.
        waitFor("This name is not allowed")
        rule.onNodeWithText(string(R.string.error)).assertExists()
        click("OK")
        click(string(R.string.create_game))
        type(string(R.string.your_name), "Ana")
        click(string(R.string.btn_create))
        waitFor(string(R.string.lobby_title))
        // The lobby has to show the new room's code, which is the id SessionManager holds for the
        // current game.
        waitFor(SessionManager.gameId)
    }

    @Test
    fun joinGameNeedsAnExistingCodeAndOpensTheLobby() {
        val repo = GameRepository.getInstance()
        // The room is made directly in the repository, and its code is used both as the text typed
        // later and as the key for reading its players.
        val (code, _) = runBlocking { repo.createGame("Ana").getOrThrow() }
        waitFor(string(R.string.join_game))
        click(string(R.string.join_game))
        type(string(R.string.your_name), "Bo")
        rule.onNodeWithText(string(R.string.btn_join)).assertIsNotEnabled()
        click(string(R.string.btn_join))
        // Without a code the join button is disabled, so the forced click must leave Ana alone in
        // the room.
        assertEquals(listOf("Ana"), runBlocking { repo.observePlayers(code).first().map { it.name } })
        // Six letters pass the field but match no room, so the join fails on the lookup and shows
        // Room not found.
        type(string(R.string.room_code_entry), "zzzzzz")
        click(string(R.string.btn_join))
        waitFor("Room not found")
        click("OK")
        click(string(R.string.join_game))
        // Typed in lower case and too long: the field upper-cases it and keeps 6 letters.
        type(string(R.string.room_code_entry), code.lowercase() + "x")
        type(string(R.string.your_name), "Bo")
        click(string(R.string.btn_join))
        waitFor(string(R.string.lobby_title))
        waitFor(code)
        // The players come back in join order: the creator first, then this device.
        assertEquals(listOf("Ana", "Bo"), runBlocking { repo.observePlayers(code).first().map { it.name } })
    }

    @Test
    fun profileIsSavedShownKeptAndPrefilled() {
        // Clearing the name before the screen is read means that any name found later must come
        // from this test's own save.
        runBlocking { ProfileRepository.getInstance(rule.activity).saveProfile("", "🎭") } // other tests save names
        waitFor(string(R.string.your_name))
        click(string(R.string.your_name))
        type(string(R.string.display_name), "Mia")
        click("🦊")
        click(string(R.string.save))
        waitFor("Mia")
        rule.onNodeWithText("🦊").assertExists()
        // Recreating the activity shows that the name and avatar are reloaded from storage rather
        // than kept in screen state.
        rule.activityRule.scenario.recreate()
        waitFor("Mia")
        rule.onNodeWithText("🦊").assertExists()
        click(string(R.string.create_game))
        // The saved name must be prefilled in the create dialog; Cancel closes it so the join
        // dialog can be checked too.
        field("Mia").assertExists()
        click("Cancel")
        click(string(R.string.join_game))
        field("Mia").assertExists()
    }

    @Test
    fun longPressOnTheEmblemAsksForTheAdminPin() {
        waitFor(string(R.string.create_game))
        // The emblem sits 28 dp above the wordmark and is 140 dp tall; press its centre.
        rule.onNodeWithText("WHAT").performTouchInput { longClick(Offset(centerX, -98.dp.toPx())) }
        waitFor(string(R.string.admin_access))
        type(string(R.string.pin), "1111")
        click(string(R.string.unlock))
        // After a wrong PIN the prompt stays open with an error, and the correct PIN is typed into
        // that same prompt.
        waitFor(string(R.string.incorrect_pin))
        rule.onNodeWithText(string(R.string.admin_access)).assertExists()
        type(string(R.string.pin), "2468")
        click(string(R.string.unlock))
        waitFor(string(R.string.admin))
    }
}
