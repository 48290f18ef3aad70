/*
 * Builds the lobby screen: a top bar, a scrolling list with the game header, player count and one
 * row per player, and a bottom area that differs for host and non-host. The body keeps no state of
 * its own. It reports leave-dialog and kick-target changes to the caller through callbacks. It
 * calls viewModel.startGame() only from the host's button.
 */
package com.lanrato.ui.screens.lobby

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanrato.R
import com.lanrato.ui.components.AppTopBar
import com.lanrato.ui.components.PrimaryButton
import com.lanrato.ui.theme.textMid

@Composable
internal fun LobbyScreenBody(
    gameId: String,
    uiState: LobbyUiState,
    playerId: String?,
    onShowLeaveDialogChange: (Boolean) -> Unit,
    kickTargetPlayerId: String?,
    onKickTargetPlayerIdChange: (String?) -> Unit,
    canStart: Boolean,
    playersNeededToStart: Int,
    viewModel: LobbyViewModel
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
    ) {
        // The back arrow does not leave the game; it only asks the caller to show the leave dialog
        // by passing true.
        AppTopBar(
            title = stringResource(R.string.lobby_title),
            modifier = Modifier.padding(horizontal = 16.dp),
            leadingIcon = Icons.AutoMirrored.Filled.ArrowBack,
            leadingDescription = stringResource(R.string.leave_game),
            onLeadingClick = { onShowLeaveDialogChange(true) }
        )
        // weight(1f) gives the list whatever height the top bar and bottom area leave, so the
        // bottom area stays visible while the players scroll.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                LobbyHeader(gameId = gameId)
            }
            item {
                PlayerCountSection(uiState = uiState)
            }
            // Rows are keyed by player.id, so item identity follows the player across list
            // changes; LazyColumn requires these ids to be unique.
            items(uiState.players, key = { player -> player.id }) { player ->
                LobbyPlayerItem(
                    player = player,
                    playerId = playerId,
                    uiState = uiState,
                    kickTargetPlayerId = kickTargetPlayerId,
                    onKickTargetPlayerIdChange = onKickTargetPlayerIdChange
                )
            }
        }

        Column(modifier = Modifier.padding(20.dp)) {
            // Only the host gets the start button; every other player sees the waiting text
            // instead.
            if (uiState.isCurrentPlayerHost) {
                // The button is enabled only when canStart holds and uiState is not loading.
                PrimaryButton(
                    text = if (canStart) {
                        stringResource(R.string.start_game)
                    } else {
                        stringResource(R.string.need_more_players, playersNeededToStart)
                    },
                    onClick = { viewModel.startGame() },
                    enabled = canStart && !uiState.isLoading,
                    isLoading = uiState.isLoading,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(58.dp)
                )
            } else {
                Text(
                    text = stringResource(R.string.waiting_for_host),
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.bodyMedium,
                    color = textMid,
                    textAlign = TextAlign.Center
                )
            }
        }
    }

}
