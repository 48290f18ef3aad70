package com.lanrato.ui.screens.lobby

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.lanrato.R
import com.lanrato.data.model.Player
import com.lanrato.ui.components.IconChip
import com.lanrato.ui.components.PlayerRow

@Composable
internal fun LazyItemScope.PlayerItem(
    items: List<Any?>,
    index: Int,
    playerId: String,
    uiState: State<LobbyUiState>,
    kickTargetId: MutableState<String?>,
) {
    // Assumes items[index] is a Player; any other element throws ClassCastException.
    val player = items[index] as Player
    PlayerRow(
        name = player.name,
        // Falls back to the upper-cased first letter of the name, or "?" when the name is empty.
        avatarEmoji = player.avatarEmoji.ifBlank { player.name.firstOrNull()?.uppercaseChar()?.toString() ?: "?" },
        isCurrentPlayer = player.id == playerId,
        prefix = if (player.isHost) {
            { }
        } else {
            // Hosts get an empty prefix slot, and everyone else gets none.
            null
        },
        // Only the host can kick, and never themselves.
        suffix = if (uiState.value.isCurrentPlayerHost && player.id != playerId) {
            {
                // Tapping only stores the target id in kickTargetId. Nothing is removed here.
                IconChip(
                    imageVector = Icons.Default.PersonRemove,
                    contentDescription = stringResource(R.string.kick_player),
                    onClick = { kickTargetId.value = player.id },
                    danger = true,
                )
            }
        } else {
            // A null suffix leaves the row with no trailing control.
            null
        },
    )
}
