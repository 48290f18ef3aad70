/*
 * Renders the waiting room for one game. LobbyScreen collects the view model's UI state and
 * one-shot events, works out from the player count whether a start is allowed, and passes both to
 * LobbyScreenBody inside a violet background. Remembered local flags drive the leave and kick
 * confirmation dialogs, whose buttons call back into the view model, and an error notice appears
 * while the state carries a message. RoomCodeCard shows the game id in large monospace type with a
 * button that copies it.
 */
package com.lanrato.ui.screens.lobby

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.lanrato.R
import com.lanrato.ui.components.AppBackground
import com.lanrato.ui.components.AppDialog
import com.lanrato.ui.components.HeroCard
import com.lanrato.ui.components.IconChip
import com.lanrato.ui.components.NoticeDialog
import com.lanrato.ui.components.SectionLabel
import com.lanrato.ui.theme.textLow
import com.lanrato.ui.theme.textMid
import com.lanrato.ui.theme.violet
import kotlinx.coroutines.flow.collectLatest

/**
 * Lobby screen — waiting room before game starts.
 */
@Composable
fun LobbyScreen(
    navController: NavController,
    gameId: String,
    playerId: String,
    viewModel: LobbyViewModel = viewModel(
        factory = LobbyViewModelFactory(gameId, playerId)
    )
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, and each
    // new emission recomposes this screen with the latest state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Plain remember, not rememberSaveable, so an open dialog is lost when the activity is
    // recreated.
    var showLeave by remember { mutableStateOf(false) }
    // Holds the id of the player awaiting kick confirmation, and null means no kick dialog is
    // shown.
    var kickTarget by remember { mutableStateOf<String?>(null) }

    // Intercepts system back so the screen opens the leave dialog instead of popping the
    // navigation stack directly.
    BackHandler { showLeave = true }

    // Keyed on Unit, so the collector starts once and lives as long as this composition.
    // collectLatest cancels the handler built by onLobbyEvent for an earlier event if a newer
    // event arrives before it finishes.
    LaunchedEffect(Unit) {
        viewModel.events.collectLatest(onLobbyEvent(navController))
    }

    // Two players is the minimum to start. With 1 player, isReady is false and needed is 1. With 3
    // players, 2 - 3 = -1 is coerced to 0.
    val isReady = state.players.size >= 2
    val needed = (2 - state.players.size).coerceAtLeast(0)

    AppBackground(accent = violet) {
        LobbyScreenBody(
            gameId = gameId,
            uiState = state,
            playerId = playerId,
            onShowLeaveDialogChange = { showLeave = it },
            kickTargetPlayerId = kickTarget,
            onKickTargetPlayerIdChange = { kickTarget = it },
            canStart = isReady,
            playersNeededToStart = needed,
            viewModel = viewModel
        )
    }

    // Leave dialog
    if (showLeave) {
        // The leaving action sits on the dismiss-side button labelled with the leave text, while
        // the confirm text is the stay label. Dismissing the dialog by onDismiss only hides it and
        // does not call leaveGame.
        AppDialog(
            onDismiss = { showLeave = false },
            title = stringResource(R.string.leave_game_title),
            icon = Icons.AutoMirrored.Filled.ArrowBack,
            iconColor = MaterialTheme.colorScheme.error,
            dismissText = stringResource(R.string.leave),
            onDismissClick = { showLeave = false; viewModel.leaveGame() },
            confirmText = stringResource(R.string.stay),
            destructive = true
        ) {
            // Uses a literal string rather than a string resource, unlike the dialog's title and
            // buttons.
            Text(
                "You will leave this lobby.",
                color = textMid,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    // Kick dialog
    kickTarget?.let { targetId ->
        val target = state.players.find { it.id == targetId }
        // The dialog is drawn only while the target id is still found in state.players. kickTarget
        // itself is not reset here when the player is missing.
        if (target != null) {
            // The id is cleared before kickPlayer runs, so the dialog closes in the same
            // recomposition regardless of the kick's outcome.
            AppDialog(
                onDismiss = { kickTarget = null },
                title = stringResource(R.string.kick_title, target.name),
                dismissText = stringResource(R.string.kick),
                onDismissClick = { kickTarget = null; viewModel.kickPlayer(targetId) },
                destructive = true
            ) {
                Text(
                    stringResource(R.string.kick_msg, target.name),
                    color = textMid,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }

    // Error dialog
    state.errorMessage?.let { msg ->
        NoticeDialog(
            onDismiss = { viewModel.clearError() },
            title = stringResource(R.string.error),
            message = msg,
            iconColor = MaterialTheme.colorScheme.error
        )
    }
}

/**
 * Shows gameId exactly as passed in, with no formatting or grouping applied.
 */
@Composable
internal fun RoomCodeCard(gameId: String) {
    // Read during composition because CompositionLocals cannot be read inside the click lambda.
    val clipboardManager = LocalClipboardManager.current
    HeroCard(modifier = Modifier.fillMaxWidth(), accent = violet) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SectionLabel(stringResource(R.string.room_code))
            Spacer(Modifier.height(8.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    text = gameId,
                    style = MaterialTheme.typography.displayMedium.copy(
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 10.sp
                    ),
                    color = violet,
                    textAlign = TextAlign.Center
                )
                // Copies the full gameId as plain text, replacing whatever the clipboard held
                // before.
                IconChip(
                    imageVector = Icons.Default.ContentCopy,
                    contentDescription = "Copy room code",
                    onClick = { clipboardManager.setText(AnnotatedString(gameId)) }
                )
            }
            Spacer(Modifier.height(4.dp))
            Text(
                "Share with friends to invite them",
                style = MaterialTheme.typography.labelSmall,
                color = textLow
            )
        }
    }
}
