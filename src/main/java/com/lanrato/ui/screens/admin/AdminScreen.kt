package com.lanrato.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.lanrato.R
import com.lanrato.data.model.GameStatus
import com.lanrato.data.model.Player
import com.lanrato.data.repository.GameSummary
import com.lanrato.ui.components.TrollChip
import com.lanrato.ui.theme.errorBright
import com.lanrato.ui.theme.goldContainer
import com.lanrato.ui.theme.gold
import com.lanrato.ui.theme.greenContainer
import com.lanrato.ui.theme.onDarkMuted
import com.lanrato.ui.theme.onDarkSubtle

/**
 * Renders one game's summary card. Dialogs live with the caller: the MutableState holders are
 * handed to helpers here, and the caller's dialogs read them. This function never shows a dialog
 * itself.
 */
@Composable
fun GameSummaryContent(
    trollExpanded: Boolean,
    uiState: AdminUiState,
    game: GameSummary,
    viewModel: AdminViewModel,
    terminateTarget: MutableState<String?>,
    changeWordTarget: MutableState<Player?>,
    showSwapDialog: MutableState<Boolean>,
    showSameWordDialog: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = game.id,
                style = MaterialTheme.typography.titleSmall.copy(fontFamily = FontFamily.Monospace),
                color = gold
            )
            // Shows the raw enum constant name, so the text follows the GameStatus names and not
            // string resources.
            Text(
                text = game.status.name,
                style = MaterialTheme.typography.labelSmall,
                color = onDarkMuted
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1 lets the terminate button take all width left after the troll button, which
            // sizes to its content. When the troll button is absent, terminate spans the whole
            // row.
            OutlinedButton(
                onClick = { requestTerminate(game, terminateTarget) },
                modifier = Modifier
                    .weight(1f)
                    .height(36.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = errorBright),
                border = BorderStroke(1.dp, errorBright.copy(alpha = 0.5f)),
                contentPadding = PaddingValues(horizontal = 8.dp)
            ) {
                Text(
                    text = stringResource(R.string.terminate_game),
                    style = MaterialTheme.typography.labelSmall
                )
            }

            // Troll controls are only offered while the game is playing.
            if (game.status == GameStatus.PLAYING) {
                OutlinedButton(
                    onClick = { onTrollGame(viewModel, trollExpanded, game) },
                    modifier = Modifier.height(36.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = gold),
                    border = BorderStroke(1.dp, gold.copy(alpha = 0.4f)),
                    contentPadding = PaddingValues(horizontal = 10.dp)
                ) {
                    Text(
                        text = stringResource(
                            if (trollExpanded) R.string.troll_hide
                            else R.string.troll_game
                        ),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }

        // The panel is driven only by trollExpanded, not by the game status checked above.
        if (trollExpanded) {
            Spacer(modifier = Modifier.height(12.dp))
            HorizontalDivider(color = onDarkSubtle)
            Spacer(modifier = Modifier.height(10.dp))

            Text(
                text = stringResource(R.string.troll_players_hint),
                style = MaterialTheme.typography.labelMedium,
                color = onDarkMuted
            )

            Spacer(modifier = Modifier.height(6.dp))

            // With an empty player list, no cards are drawn, but the hint and the action chips
            // still appear.
            uiState.trollPlayers.forEach { player ->
                val isActive = player.id == uiState.trollActivePlayerId
                // A player who has already guessed is shown green even when they are also the
                // active player. The active player gets gold only while they have not guessed.
                val cardColor = if (player.hasGuessed) {
                    greenContainer
                } else if (isActive) {
                    goldContainer
                } else {
                    MaterialTheme.colorScheme.surfaceVariant
                }
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp)
                        .clickable { selectChangeWordTarget(player, changeWordTarget) },
                    shape = RoundedCornerShape(8.dp),
                    color = cardColor
                ) {
                    PlayerCardContent(player = player, isActive = isActive, viewModel = viewModel)
                }
            }

            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = stringResource(R.string.troll_actions),
                style = MaterialTheme.typography.labelLarge,
                color = onDarkMuted
            )
            Spacer(modifier = Modifier.height(6.dp))

            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    TrollChip(
                        text = stringResource(R.string.troll_shuffle_words),
                        onClick = { onShuffleWords(viewModel) },
                        modifier = Modifier.weight(1f)
                    )
                    TrollChip(
                        text = stringResource(R.string.troll_cycle_words),
                        onClick = { onCycleWords(viewModel) },
                        modifier = Modifier.weight(1f)
                    )
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Swap and same-word only open dialogs here. The actual troll action runs from
                    // the caller's dialog.
                    TrollChip(
                        text = stringResource(R.string.troll_swap_words),
                        onClick = { openSwapDialog(showSwapDialog) },
                        modifier = Modifier.weight(1f)
                    )
                    TrollChip(
                        text = stringResource(R.string.troll_same_word),
                        onClick = { openSameWordDialog(showSameWordDialog) },
                        modifier = Modifier.weight(1f)
                    )
                }

                // Skip turn spans the full width, below the two equal-weight chip rows.
                TrollChip(
                    text = stringResource(R.string.skip_turn),
                    onClick = { onSkipTurn(viewModel) },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
