/*
 * Builds the app's whole UI: a NavHost that maps each route to its screen, followed by three
 * dialogs that read and write state held on MainActivity. The dialogs are composed after the
 * NavHost, so they draw on top of whatever screen is current. Each dialog appears only while its
 * activity field is set (pendingUpdate, pendingAnnouncement, showNotifDialog). Its buttons clear
 * that field or call activity methods, so the activity owns the flow and this function only
 * renders it. The lobby, game and results routes pass gameId and playerId on from the route
 * arguments.
 */
package com.lanrato

import android.Manifest
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.lanrato.ui.components.AppDialog
import com.lanrato.ui.components.NoticeDialog
import com.lanrato.ui.navigation.Routes
import com.lanrato.ui.screens.admin.AdminScreen
import com.lanrato.ui.screens.game.GameScreen
import com.lanrato.ui.screens.lobby.LobbyScreen
import com.lanrato.ui.screens.menu.MenuScreen
import com.lanrato.ui.screens.results.ResultsScreen
import com.lanrato.ui.theme.textMid

/**
 * The app's navigation graph, with MainActivity's update, announcement and notification
 * permission dialogs drawn over it.
 */
@Composable
fun MainScreen(activity: MainActivity) {
    // Remembered across recompositions, so every screen below is handed the same controller and
    // back stack, and recomposing does not reset navigation.
    val navController = rememberNavController()

    // Route arguments are parsed as strings.
    NavHost(navController = navController, startDestination = Routes.MENU) {
        // MENU is the start destination, so it is the first entry on the back stack at launch.
        composable(Routes.MENU) { MenuScreen(navController) }
        // A missing argument becomes an empty string through orEmpty, so LobbyScreen always
        // receives non-null ids; an empty id is passed on as it is.
        composable(Routes.LOBBY) { entry ->
            LobbyScreen(
                navController,
                entry.arguments?.getString("gameId").orEmpty(),
                entry.arguments?.getString("playerId").orEmpty()
            )
        }
        composable(Routes.GAME) { entry ->
            GameScreen(
                navController,
                entry.arguments?.getString("gameId").orEmpty(),
                entry.arguments?.getString("playerId").orEmpty()
            )
        }
        // Uses the same two route arguments and the same empty-string fallback as the lobby and
        // game routes.
        composable(Routes.RESULTS) { entry ->
            ResultsScreen(
                navController,
                entry.arguments?.getString("gameId").orEmpty(),
                entry.arguments?.getString("playerId").orEmpty()
            )
        }
        // Like MENU, this route takes no arguments; only the controller is passed.
        composable(Routes.ADMIN) { AdminScreen(navController) }
    }

    // ── Update available ─────────────────────────────────────────────────
    activity.pendingUpdate?.let { update ->
        val uriHandler = LocalUriHandler.current
        // While the APK downloads, the dismiss button cancels the download instead of "later".
        AppDialog(
            onDismiss = { activity.pendingUpdate = null },
            title = stringResource(R.string.update_available_title),
            icon = Icons.Default.SystemUpdate,
            dismissText = stringResource(if (activity.isDownloadingUpdate) R.string.cancel else R.string.later),
            onDismissClick = {
                if (activity.isDownloadingUpdate) activity.cancelDownload() else activity.pendingUpdate = null
            }
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // update_body gets the version name and the changelog, in that order, as its
                // format arguments.
                Text(
                    stringResource(R.string.update_body, update.versionName, update.changelog),
                    color = textMid,
                    style = MaterialTheme.typography.bodyMedium
                )
                // A negative progress means DownloadManager does not know the size yet.
                if (activity.isDownloadingUpdate) {
                    // When the size is known, downloadProgress is a fraction: 0.375 gives (0.375 *
                    // 100).toInt() = 37, shown as 37 percent. toInt truncates, so 0.999 still
                    // shows 99.
                    Text(
                        if (activity.downloadProgress < 0f) stringResource(R.string.downloading)
                        else stringResource(R.string.downloading_percent, (activity.downloadProgress * 100).toInt()),
                        color = textMid,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
                // Rendered whenever downloadError is non-null, alongside the body and, if a
                // download is running, the progress line.
                activity.downloadError?.let { err ->
                    Text(
                        stringResource(R.string.download_failed, err),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
                // The label shows a spinner while downloading and "retry" after a failure; taps
                // during a download are ignored.
                Button(
                    onClick = {
                        if (!activity.isDownloadingUpdate) activity.downloadAndInstallUpdate(update.downloadUrl)
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    UpdateButtonLabel(activity)
                }
                // Opens the same downloadUrl through the system URI handler instead of the in-app
                // download; it stays tappable while a download runs.
                TextButton(
                    onClick = { uriHandler.openUri(update.downloadUrl) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(stringResource(R.string.open_in_browser))
                }
            }
        }
    }

    // ── Announcement ─────────────────────────────────────────────────────
    activity.pendingAnnouncement?.let { ann ->
        // Dismissing records sentAt, so the same announcement is not shown on the next start.
        NoticeDialog(
            onDismiss = { activity.dismissAnnouncement(ann.sentAt) },
            title = ann.title,
            message = ann.message,
            icon = Icons.Default.Campaign,
            buttonLabel = stringResource(R.string.ok)
        )
    }

    // ── Notification permission (API 33+) ────────────────────────────────
    if (activity.showNotifDialog) {
        // A grant closes the dialog, so once the prompt has been shown the dialog only stays after
        // a refusal; it then offers the app's notification settings instead.
        var asked by remember { mutableStateOf(false) }
        // asked is remembered inside the if block, so it resets to false whenever the dialog
        // leaves composition, and a later showing starts again from the Allow step.
        AppDialog(
            onDismiss = { activity.showNotifDialog = false },
            title = stringResource(R.string.enable_notifications),
            icon = Icons.Default.Notifications,
            confirmText = stringResource(if (asked) R.string.open_settings else R.string.allow),
            onConfirm = {
                if (asked) {
                    // The flag is cleared before the settings screen opens, so the dialog is
                    // already gone when the user comes back.
                    activity.showNotifDialog = false
                    activity.startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                    )
                } else {
                    // asked is set before the prompt launches, so if the dialog is still up
                    // afterwards, its button and text have already switched to the settings path.
                    asked = true
                    activity.notifPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            },
            dismissText = stringResource(R.string.later)
        ) {
            // The body follows the same asked flag as the confirm button: the rationale first, the
            // blocked notice after the prompt.
            Text(
                stringResource(if (asked) R.string.notifications_blocked else R.string.notifications_rationale),
                color = textMid,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
