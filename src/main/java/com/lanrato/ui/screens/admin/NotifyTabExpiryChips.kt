/*
 * Renders a labelled row of filter chips that sets how long a notification stays valid, storing
 * the pick as milliseconds in a MutableState<Long>. Each option pairs a duration with its label.
 * The chip whose duration equals the state's value is drawn as selected. NotifyTabSendButton later
 * turns an expiryMs duration into an absolute timestamp when it is built with the same state.
 */
package com.lanrato.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.lanrato.ui.theme.gold
import com.lanrato.ui.theme.goldContainer
import com.lanrato.ui.theme.onDarkMuted
import com.lanrato.ui.theme.surfaceCard

// ── Expiry chips of the NotifyTab list ────────────────────────────────────────

internal class NotifyTabExpiryChips(
    private val expiryOptions: List<Pair<Long, String>>,
    private val expiryMs: MutableState<Long>,
) {
    /**
     * As an operator extension on LazyItemScope, this can only be called from inside a lazy list
     * item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Expiry
        Text("Expires after", color = onDarkMuted, style = MaterialTheme.typography.labelMedium)
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment     = Alignment.Top
        ) {
            // If two options share a duration, both show as selected. If no option matches the
            // state, no chip is selected.
            expiryOptions.forEach { (ms, label) ->
                val selected = expiryMs.value == ms
                // Selection uses exact Long equality, so a state of 3_600_000 selects only the
                // chip paired with 3_600_000. The click lambda is remembered per duration and
                // writes to the state object, so a tap recomposes every chip with the new
                // selection.
                FilterChip(
                    selected = selected,
                    onClick  = remember(ms) { { expiryMs.value = ms } },
                    label    = { Text(label) },
                    colors   = FilterChipDefaults.filterChipColors(
                        containerColor         = surfaceCard,
                        labelColor             = onDarkMuted,
                        selectedContainerColor = goldContainer,
                        selectedLabelColor     = gold
                    )
                )
            }
        }
    }
}
