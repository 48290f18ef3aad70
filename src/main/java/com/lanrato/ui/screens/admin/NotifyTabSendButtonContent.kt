/*
 * Picks what appears inside the notification send button. It shows a small spinner while a send is
 * running and a bold "send all" label from string resources otherwise. Only one of the two is ever
 * shown.
 */
package com.lanrato.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanrato.R

// ── Content of the NotifyTab send button ──────────────────────────────────────

internal class NotifyTabSendButtonContent(
    private val uiState: AdminUiState,
) {
    @Composable
    operator fun RowScope.invoke() {
        // This is the same flag that disables the button in NotifyTabSendButton, so the spinner
        // only appears on a disabled button.
        if (uiState.isSendingNotif) {
            // Tinted with the theme background, which matches the button's content color and
            // stands out against the gold container.
            CircularProgressIndicator(
                modifier    = Modifier.size(20.dp),
                color       = MaterialTheme.colorScheme.background,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                stringResource(R.string.btn_send_all),
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
            )
        }
    }
}
