/*
 * Renders a full-width gold button that sends the composed notification through
 * viewModel.sendNotification. It reads title, message, mode and expiry duration from their states
 * only when clicked. The button is disabled while uiState.isSendingNotif is true.
 * NotifyTabSendButtonContent, checking that same flag, swaps the label for a spinner.
 */
package com.lanrato.ui.screens.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanrato.ui.theme.gold

// ── Send button of the NotifyTab list ─────────────────────────────────────────

internal class NotifyTabSendButton(
    private val uiState: AdminUiState,
    private val viewModel: AdminViewModel,
    private val expiryMs: MutableState<Long>,
    private val title: MutableState<String>,
    private val message: MutableState<String>,
    private val mode: MutableState<NotifMode>,
) {
    /**
     * The onClick lambda is remembered per viewModel. It reads each state's value at click time,
     * so the latest typed text is what gets sent.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Send button
        Button(
            onClick = remember(viewModel) {
                {
                    // 0 means the notification never expires
                    val expiresAt = if (expiryMs.value == 0L) 0L
                                    else System.currentTimeMillis() + expiryMs.value
                    // The expiry is measured from the moment of sending, not from when the chip
                    // was picked. A one-hour duration of 3_600_000 clicked at time T gives T +
                    // 3_600_000 epoch milliseconds, while 0 passes through unchanged.
                    viewModel.sendNotification(
                        title.value,
                        message.value,
                        mode.value,
                        expiresAt
                    )
                }
            },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled  = !uiState.isSendingNotif,
            shape    = RoundedCornerShape(10.dp),
            colors   = ButtonDefaults.buttonColors(
                containerColor = gold,
                contentColor   = MaterialTheme.colorScheme.background
            )
        ) {
            // this@Button is the RowScope receiver of Button's content lambda. Passing it
            // explicitly runs the content's RowScope extension inside the button's row. A fresh
            // content object is built with the current uiState on each recomposition.
            with(NotifyTabSendButtonContent(uiState)) { this@Button.invoke() }
        }
    }
}
