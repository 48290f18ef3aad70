/*
 * Draws the lobby's player-count row: a label with the number of players and, only when the
 * current player is not the host, a waiting-for-host badge, then a small gap before the next list
 * item.
 */
package com.lanrato.ui.screens.lobby

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.lanrato.R
import com.lanrato.ui.components.PillBadge
import com.lanrato.ui.components.SectionLabel
import com.lanrato.ui.theme.surfaceHigh
import com.lanrato.ui.theme.textMid

@Composable
internal fun LazyItemScope.PlayerCountSection(uiState: LobbyUiState) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The count is uiState.players.size, formatted into the players_count string.
        SectionLabel(text = stringResource(R.string.players_count, uiState.players.size))
        if (!uiState.isCurrentPlayerHost) {
            PillBadge(text = stringResource(R.string.waiting_for_host), background = surfaceHigh, foreground = textMid)
        }
    }
    // The spacer is outside the Row, so it adds space below the whole row.
    Spacer(Modifier.height(4.dp))
}
