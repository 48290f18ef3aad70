package com.lanrato.ui.screens.lobby

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.lanrato.R
import com.lanrato.data.model.Player
import com.lanrato.ui.components.IconChip
import com.lanrato.ui.components.PillBadge
import com.lanrato.ui.components.PlayerRow

@Composable
internal fun LazyItemScope.LobbyPlayerItem(
    player: Player,
    playerId: String?,
    uiState: LobbyUiState,
    kickTargetPlayerId: String?,
    onKickTargetPlayerIdChange: (String?) -> Unit,
) {
    PlayerRow(
        name = player.name,
        // Falls back to the upper-cased first letter of the name, or "?" when the name is empty.
        avatarEmoji = player.avatarEmoji.ifBlank { player.name.firstOrNull()?.uppercaseChar()?.toString() ?: "?" },
        isCurrentPlayer = player.id == playerId,
        prefix = if (player.isHost) {
            { PillBadge(text = stringResource(R.string.host_label)) }
        } else {
            // Hosts get the host badge in the prefix slot, and everyone else gets none.
            null
        },
        // Only the host can kick, and never themselves.
        suffix = if (uiState.isCurrentPlayerHost && player.id != playerId) {
            {
                // Tapping only hands the target id to the caller. Nothing is removed here.
                IconChip(
                    imageVector = Icons.Default.PersonRemove,
                    contentDescription = stringResource(R.string.kick_player),
                    onClick = { onKickTargetPlayerIdChange(player.id) },
                    danger = true,
                )
            }
        } else {
            // A null suffix leaves the row with no trailing control.
            null
        },
    )
}
