/*
 * Checks MainActivity's start-up behaviour: the update offer and its download, the announcement
 * dialog, and the notification permission prompt. A local HTTP server serves a version manifest
 * built from manifestVersion on each request and counts the requests it answers. Its rule runs at
 * order -1, outside the backend and activity rules, so the manifest URL property is already set
 * when MainActivity launches. Download progress is driven by editing the shadow DownloadManager's
 * request and then letting the activity's 300 ms poll run once.
 */
package com.lanrato

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.hasText
import com.lanrato.data.repository.AdminRepository
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {
    /**
     * The handler reads this on every request, so changing it before a recreate changes the next
     * manifest served.
     */
    private var manifestVersion = 17
    /**
     * The server's handler thread writes this counter and the test thread reads it inside
     * waitUntil.
     */
    @Volatile private var manifestsServed = 0
    private lateinit var manifestUrl: String
    /**
     * Captured when the test is built, so the finally block can put the property back after each
     * test.
     */
    private val defaultManifestUrl = System.getProperty("lanrato.manifestUrl")

    /** A local update server; tests named update… find its manifest when MainActivity first starts. */
    @get:Rule(order = -1)
    val updateServer = TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                // Port 0 lets the system pick a free port, and a backlog of 0 uses the system
                // default.
                val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
                val url = "http://127.0.0.1:${server.address.port}"
                manifestUrl = "$url/LanraTo-version.json"
                server.createContext("/LanraTo-version.json") { ex ->
                    val body = """{"versionCode": $manifestVersion, "versionName": "2.6",
                        "downloadUrl": "$url/LanraTo-2.6.apk", "changelog": "Faster lobby."}""".toByteArray()
                    // The content length is the exact byte count of the body written next.
                    ex.sendResponseHeaders(200, body.size.toLong())
                    ex.responseBody.use { it.write(body) }
                    manifestsServed++
                }
                server.start()
                // Only tests whose names start with "update" see this manifest at launch. Other
                // tests keep the default URL unless they set the property themselves.
                if (description.methodName.startsWith("update")) System.setProperty("lanrato.manifestUrl", manifestUrl)
                try {
                    // The property is restored and the server stopped even when the test fails.
                    base.evaluate()
                } finally {
                    System.setProperty("lanrato.manifestUrl", defaultManifestUrl)
                    server.stop(0)
                }
            }
        }
    }

    /**
     * This is a getter, so each use looks at the activity that is current, including one created
     * by a recreate.
     */
    private val downloads get() = shadowOf(rule.activity.getSystemService(DownloadManager::class.java))

    /** Lets MainActivity's download poll (every 300 ms) read the DownloadManager state once more. */
    private fun poll() {
        // Runs the main-looper tasks due within 300 ms, which is one poll tick, then lets Compose
        // recompose.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        settle(200)
    }

    /**
     * True when no node has exactly this text.
     */
    private fun gone(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    @Test
    fun updateDownloadsWithProgressAndStartsTheInstaller() {
        waitFor(string(R.string.update_available_title))
        waitFor(string(R.string.update_body, "2.6", "Faster lobby."))
        click(string(R.string.install_update))
        // Exactly one download has been enqueued, and its URL is the download URL from the
        // manifest.
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(manifestUrl.replace("LanraTo-version.json", "LanraTo-2.6.apk"), request.uri.toString())
        waitFor(string(R.string.downloading))
        request.totalSize = 200
        request.bytesSoFar = 80
        poll()
        // 80 of 200 bytes is 40 percent, so the progress text is formatted with 40.
        waitFor(string(R.string.downloading_percent, 40))
        request.status = DownloadManager.STATUS_SUCCESSFUL
        poll()
        // A successful download must start a view intent for the package that points at a content
        // URI under the app's provider.
        val installer = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertTrue(installer.data.toString(), installer.data.toString().startsWith("content://com.lanrato.provider/"))
        assertTrue(gone(string(R.string.update_available_title)))
    }

    @Test
    fun updateDownloadFailureOffersRetry() {
        waitFor(string(R.string.update_available_title))
        click(string(R.string.install_update))
        shadowOf(downloads.getRequest(0)).status = DownloadManager.STATUS_FAILED
        poll()
        // The expected text is built with an empty argument and matched as a substring rather than
        // exactly.
        waitFor(string(R.string.download_failed, ""), substring = true)
        click(string(R.string.retry))
        // Retry enqueues a second request, and the app shows downloading again.
        assertEquals(2, downloads.requestCount)
        waitFor(string(R.string.downloading))
    }

    @Test
    fun noUpdateShowsWithoutManifestOrAtVersion16() {
        // This test's name does not start with "update", so the first launch gets no local
        // manifest and must show no offer.
        settle(2_000)
        assertTrue(gone(string(R.string.update_available_title)))
        manifestVersion = 16
        System.setProperty("lanrato.manifestUrl", manifestUrl)
        rule.activityRule.scenario.recreate()
        // Waiting until one manifest has been served shows the check really ran at version 16, and
        // did not just skip.
        rule.waitUntil(5_000) { manifestsServed == 1 }
        settle(2_000)
        assertTrue(gone(string(R.string.update_available_title)))
        // The same start with version 17 does show it, so the checks above did run.
        manifestVersion = 17
        rule.activityRule.scenario.recreate()
        waitFor(string(R.string.update_available_title))
    }

    @Test
    fun announcementShowsOnceUntilDismissed() {
        // An expiry of 0 keeps the announcement fetchable, as the repository test below shows.
        runBlocking { AdminRepository.getInstance().sendAnnouncement("Quiz night", "Friday at eight.", 0L) }
        rule.activityRule.scenario.recreate()
        waitFor("Quiz night")
        waitFor("Friday at eight.")
        click(string(R.string.ok))
        // After OK and a recreate, the announcement stays hidden, so the dismissal outlasts the
        // activity.
        rule.activityRule.scenario.recreate()
        settle(2_000)
        assertTrue(gone("Quiz night"))
    }

    @Test
    fun notificationPermissionIsAskedForAndSettingsOfferedAfterARefusal() {
        // The base class grants the permission, so it is revoked here and the activity recreated
        // to see it missing.
        shadowOf(rule.activity.application).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        rule.activityRule.scenario.recreate()
        waitFor(string(R.string.enable_notifications))
        waitFor(string(R.string.notifications_rationale))
        click(string(R.string.allow))
        val asked = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        // The denial is delivered by hand, since no system prompt answers the request.
        rule.activity.onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        waitFor(string(R.string.notifications_blocked))
        click(string(R.string.open_settings))
        // After the refusal, the settings button opens the app's notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(rule.activity).nextStartedActivity.action)
    }
}
