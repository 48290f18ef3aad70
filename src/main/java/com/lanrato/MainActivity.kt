/*
 * Hosts the Compose screen and holds observable state that the UI reads and drives: an offered
 * update, an announcement on screen with a queue behind it, APK download progress and error, and
 * whether the notification permission dialog shows. onCreate sets up the window, then starts the
 * permission check and three coroutines that fetch update info, the latest announcement and due
 * scheduled notifications, each writing into that state when its result arrives. The UI calls back
 * into downloadAndInstallUpdate, cancelDownload and dismissAnnouncement, which change the same
 * fields. onDestroy leaves an open lobby both locally and remotely.
 */
package com.lanrato

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.lanrato.data.SessionManager
import com.lanrato.data.UpdateChecker
import com.lanrato.data.UpdateInfo
import com.lanrato.data.repository.AdminRepository
import com.lanrato.data.repository.Announcement
import com.lanrato.ui.theme.LanraToTheme
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * Set by checkForUpdates only when the fetched versionCode is newer than the running build;
     * cleared only after the installer was started without an exception.
     */
    var pendingUpdate by mutableStateOf<UpdateInfo?>(null)

    /**
     * The setter is private so that only the fetch and dismiss methods change it, which keeps the
     * shown item and queuedAnnouncements consistent.
     */
    var pendingAnnouncement by mutableStateOf<Announcement?>(null)
        private set
    // Announcements waiting behind the one on screen; dismissing one shows the next.
    private val queuedAnnouncements = ArrayDeque<Announcement>()

    // ── Download state ────────────────────────────────────────────────
    var isDownloadingUpdate by mutableStateOf(false)
    /** Progress 0‥1 (-1 = indeterminate) */
    var downloadProgress    by mutableFloatStateOf(-1f)
    var downloadError       by mutableStateOf<String?>(null)
    /**
     * -1L means no download is running; the polling loop runs while this differs from -1L, so
     * resetting it in cancelDownload ends the loop.
     */
    private var activeDownloadId = -1L   // DownloadManager handle

    // ── Notification permission ───────────────────────────────────────
    var showNotifDialog by mutableStateOf(false)   // drives the notification permission dialog

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started; a denied result leaves the dialog flag as it was.
     */
    val notifPermissionLauncher =                   // fires the system permission prompt
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) showNotifDialog = false
        }

    override fun attachBaseContext(newBase: Context) {
        // Resources and strings of this activity are resolved against the context LanguageManager
        // returns.
        super.attachBaseContext(LanguageManager.applyLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep the screen on while the app is in the foreground
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Extend content into the display cutout / notch area (API 28+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        // Tell the system we handle edge-to-edge (backgrounds bleed under the status bar)
        enableEdgeToEdge()

        // Hide the status bar only — navigation bar at the bottom stays visible
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.hide(WindowInsetsCompat.Type.statusBars())
        // Status bar still appears briefly on swipe-down, then auto-hides again
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Ask for notification permission, then look for updates and announcements.
        checkNotificationPermission()
        // These launch independent coroutines whose finishing order is not fixed, so both
        // announcement checks must cope with an announcement already being shown.
        checkForUpdates()
        checkForAnnouncement()
        checkScheduledNotifications()

        setContent {
            LanraToTheme {
                MainScreen(activity = this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Use CoroutineScope(IO) instead of lifecycleScope — lifecycleScope is
        // cancelled in onDestroy(), so the lobby exit would never be sent.
        if (!isChangingConfigurations && SessionManager.inLobby) {
            // The ids are read before exitLobby so the remote call receives the values that were
            // current before the local lobby state was left.
            val gId  = SessionManager.gameId
            val myId = SessionManager.playerId
            SessionManager.exitLobby()
            if (gId.isNotBlank() && myId.isNotBlank()) {
                // This scope belongs to no lifecycle, so the request can outlive the activity; it
                // runs only when both ids are non-blank.
                CoroutineScope(Dispatchers.IO).launch {
                    exitLobbyRemotely(gId, myId)
                }
            }
        }
    }

    private fun checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            if (!granted) showNotifDialog = true
        }
        // Below API 33 notifications are always allowed — nothing to do.
    }

    private fun checkForUpdates() {
        lifecycleScope.launch {
            // A null result ends the coroutine and leaves pendingUpdate unchanged.
            val info = UpdateChecker.fetchLatest() ?: return@launch
            if (info.versionCode > BuildConfig.VERSION_CODE) {
                pendingUpdate = info
            }
        }
    }

    /**
     * Downloads the APK via [DownloadManager] (shows a system notification with
     * progress in the status bar) and launches the installer when it's done.
     */
    fun downloadAndInstallUpdate(downloadUrl: String) {
        // getExternalFilesDir returns null when shared storage is unavailable; then only the error
        // is set and isDownloadingUpdate stays false.
        val filesDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        if (filesDir == null) {
            downloadError = "External storage unavailable"
            return
        }
        isDownloadingUpdate = true
        downloadProgress    = -1f
        downloadError       = null

        val apkFile = File(filesDir, "LanraTo-update.apk")
        // Removing an earlier file lets the download land at the same fixed path that installApk
        // later opens.
        if (apkFile.exists()) apkFile.delete()

        val request = DownloadManager.Request(Uri.parse(downloadUrl))
            .setTitle("What Am I Update")
            .setDescription("Downloading…")
            .setDestinationInExternalFilesDir(
                this, Environment.DIRECTORY_DOWNLOADS, "LanraTo-update.apk"
            )
            .setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE
            )
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        val dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        // The returned id is used for every later query and for remove in cancelDownload.
        activeDownloadId = dm.enqueue(request)

        // Poll progress every 300 ms, until cancelDownload clears the download
        lifecycleScope.launch {
            while (activeDownloadId != -1L) {
                val cursor = dm.query(
                    DownloadManager.Query().setFilterById(activeDownloadId)
                )
                // An empty cursor means the download row no longer exists, for example after
                // remove, and is reported as a cancellation.
                if (!cursor.moveToFirst()) {
                    cursor.close()
                    isDownloadingUpdate = false
                    downloadError = "Download cancelled"
                    break
                }
                val status = cursor.getInt(
                    cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                )
                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        cursor.close()
                        isDownloadingUpdate = false
                        try {
                            installApk(apkFile)
                            // Cleared only when startActivity did not throw; on an exception the
                            // error text makes the button read retry.
                            pendingUpdate = null
                        } catch (e: Exception) {
                            downloadError = "Install failed: ${e.message}"
                        }
                        break
                    }
                    DownloadManager.STATUS_FAILED -> {
                        val reason = cursor.getInt(
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON)
                        )
                        cursor.close()
                        isDownloadingUpdate = false
                        // reason is DownloadManager's numeric COLUMN_REASON code, shown without
                        // translation.
                        downloadError = "Error $reason"
                        break
                    }
                    else -> {
                        val soFar = cursor.getLong(
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                        )
                        val total = cursor.getLong(
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                        )
                        cursor.close()
                        // Example: 3,000,000 of 12,000,000 bytes gives 0.25; while the total size
                        // is unknown it is not positive and the previous value, initially -1
                        // (indeterminate), stays.
                        if (total > 0) downloadProgress = soFar.toFloat() / total
                    }
                }
                // The loop also stops when lifecycleScope is cancelled as the activity is
                // destroyed.
                delay(300)
            }
        }
    }

    private fun installApk(apkFile: File) {
        // The authority is the package name plus ".provider"; getUriForFile throws if no matching
        // provider covers the file, which the caller's catch turns into "Install failed".
        val uri = FileProvider.getUriForFile(
            this, "${packageName}.provider", apkFile
        )
        startActivity(
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // The read grant lets the package installer open the content URI; NEW_TASK starts
                // it in its own task.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        )
    }

    /** Cancels a running download and clears the download state. */
    fun cancelDownload() {
        // remove also deletes the partly or fully downloaded file held by DownloadManager.
        if (activeDownloadId != -1L) {
            (getSystemService(DOWNLOAD_SERVICE) as DownloadManager)
                .remove(activeDownloadId)
            activeDownloadId = -1L
        }
        isDownloadingUpdate = false
        // A null error switches the button label back from retry to install.
        downloadError = null
    }

    private fun checkScheduledNotifications() {
        lifecycleScope.launch {
            val due = AdminRepository.getInstance().fetchAndClearDueNotifications()
            // Due items are appended after any announcements already waiting.
            queuedAnnouncements.addAll(due)
            // The head is shown only when nothing is on screen; otherwise it waits for dismissals.
            if (due.isNotEmpty() && pendingAnnouncement == null) {
                pendingAnnouncement = queuedAnnouncements.removeFirst()
            }
        }
    }

    private fun checkForAnnouncement() {
        lifecycleScope.launch {
            // A null result leaves the current announcement and queue untouched.
            val ann = AdminRepository.getInstance().fetchAnnouncement() ?: return@launch
            val lastSeen = getPreferences(Context.MODE_PRIVATE)
                .getLong("last_seen_announcement", 0L)
            // Example: with a stored value of 1000, an announcement sent at 1500 is shown and one
            // sent at 900 is skipped.
            if (ann.sentAt > lastSeen) {
                // The announcement already on screen goes to the front of the queue so it
                // reappears right after this one is dismissed.
                pendingAnnouncement?.let { queuedAnnouncements.addFirst(it) }
                pendingAnnouncement = ann
            }
        }
    }

    fun dismissAnnouncement(sentAt: Long) {
        val prefs = getPreferences(Context.MODE_PRIVATE)
        prefs.edit()
            .putLong("last_seen_announcement", maxOf(sentAt, prefs.getLong("last_seen_announcement", 0L)))
            .apply()
        // An empty queue yields null, which hides the announcement.
        pendingAnnouncement = queuedAnnouncements.removeFirstOrNull()
    }
}
