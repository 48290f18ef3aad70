package com.lanrato

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Base of the tests that run the real app: a fresh backend (the seed again), notifications allowed unless a test
 * says otherwise, then MainActivity launched as the launcher does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    open val allowNotifications = true

    @get:Rule(order = 0)
    val backend = object : ExternalResource() {
        override fun before() {
            FirebaseFirestore.getInstance().reset()
            if (allowNotifications) shadowOf(ApplicationProvider.getApplicationContext<Application>())
                .grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** Lets time pass on the UI (the menu's animations never end, so the clock is moved by hand). */
    fun settle(ms: Long = 1_000) {
        rule.mainClock.autoAdvance = false
        repeat((ms / 100).toInt()) { rule.mainClock.advanceTimeBy(100); rule.waitForIdle() }
    }

    fun waitFor(text: String, substring: Boolean = false) {
        rule.mainClock.autoAdvance = false
        rule.waitUntil(10_000) {
            rule.mainClock.advanceTimeBy(100)
            rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Replaces the text of the field labelled [label]. */
    open fun type(label: String, text: String) {
        rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    }

    fun click(text: String) {
        rule.onNodeWithText(text).performClick()
        settle(500)
    }

    fun string(id: Int, vararg args: Any): String = rule.activity.getString(id, *args)
}
