/*
 * Renders the lobby's header list item: the room code card for the given game id, then an 8 dp
 * gap.
 */
package com.lanrato.ui.screens.lobby

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.LobbyHeader(gameId: String) {
    RoomCodeCard(gameId = gameId)
    Spacer(Modifier.height(8.dp))
}
