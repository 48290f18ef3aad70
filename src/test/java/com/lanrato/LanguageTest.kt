package com.lanrato

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.lanrato.data.SessionManager
import com.lanrato.data.repository.GameRepository
import deepl.DeepLStandIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Before
import org.junit.Test

class LanguageTest : AppTest() {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server on a free
     * port.
     */
    private val deepL = DeepLStandIn.start()

    @Before fun pointAtDeepL() {
        System.setProperty("lanrato.deeplUrl", "http://127.0.0.1:${deepL.address.port}")
    }

    @After fun backToEnglish() {
        deepL.stop(0)
        System.clearProperty("lanrato.deeplUrl")
        LanguageManager.setLanguage(ApplicationProvider.getApplicationContext(), "en")
    }

    @Test
    fun lietuviuRecreatesTheAppInLithuanianAndShowsWordsInLithuanian() {
        val repo = GameRepository.getInstance()
        // Only two words are seeded, so Bo is dealt "cat" or "dog". The map's getValue below would
        // throw for any other word.
        runBlocking { FirebaseFirestore.getInstance().document("admin/config").update("words", listOf("cat", "dog")).await() }
        waitFor(string(R.string.create_game))
        rule.onNodeWithContentDescription("Select language").performClick()
        settle(500)
        click("Lietuvių")
        waitFor("Sukurti žaidimą")
        click("Sukurti žaidimą")
        type("Tavo vardas", "Ana")
        click("Sukurti")
        waitFor("Laukiamasis")
        val code = SessionManager.gameId
        // Bo joins through the repository, with no second screen, which lets the host start a
        // two-player game.
        runBlocking { repo.joinGame(code, "Bo").getOrThrow() }
        waitFor("Pradėti žaidimą")
        click("Pradėti žaidimą")
        waitFor("KITŲ ŽAIDĖJŲ ŽODŽIAI")
        // The word is read from the first player list the repository emits, then its Lithuanian
        // form is awaited on screen.
        val boWord = runBlocking { repo.observePlayers(code).first().first { it.name == "Bo" }.word }
        waitFor(mapOf("cat" to "katė", "dog" to "šuo").getValue(boWord))
    }
}
