/*
 * Shows an admin panel whose four tabs (words and banned names, statistics, notifications and
 * games) share one scrolling lazy list, and sends admin actions to an AdminViewModel whose uiState
 * flow supplies the lists, busy flags and notice messages. Typed inputs and dialog flags are held
 * in remembered state at the top of AdminScreen. Each game card gets MutableState handles, so a
 * tap inside a list item only sets a value. AdminScreen then draws the matching dialog after the
 * layout and clears the handle on confirm or dismiss. Troll controls act on the game the view
 * model holds as trollGameId and list the players from uiState.trollPlayers.
 */
package com.lanrato.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.lanrato.LanguageManager
import com.lanrato.R
import com.lanrato.data.model.GameStatus
import com.lanrato.data.model.Player
import com.lanrato.data.repository.GameSummary
import com.lanrato.ui.components.AppBackground
import com.lanrato.ui.components.AppDialog
import com.lanrato.ui.components.AppTextField
import com.lanrato.ui.components.AppTopBar
import com.lanrato.ui.components.ChipSelector
import com.lanrato.ui.components.NoticeDialog
import com.lanrato.ui.components.PrimaryButton
import com.lanrato.ui.components.SecondaryButton
import com.lanrato.ui.components.SectionLabel
import com.lanrato.ui.components.SurfaceCardBox
import com.lanrato.ui.components.TrollChip
import com.lanrato.ui.screens.game.InGameSwapDialog
import com.lanrato.ui.theme.errorBright
import com.lanrato.ui.theme.goldContainer
import com.lanrato.ui.theme.gold
import com.lanrato.ui.theme.greenContainer
import com.lanrato.ui.theme.onDarkMuted
import com.lanrato.ui.theme.onDarkSubtle
import com.lanrato.ui.theme.textHigh

/**
 * Admin panel, opened from the menu after the PIN. Tab content lives in one LazyColumn; every
 * dialog is drawn here, including the ones GameSummaryContent opens through its MutableStates.
 */
@Composable
fun AdminScreen(navController: NavController) {
    // The language is read once from the context and handed to the view model factory. The
    // viewModel { } initializer runs only when no AdminViewModel exists yet for this owner, so an
    // existing instance keeps the language it was built with.
    val lang = LanguageManager.getLanguage(LocalContext.current)
    val viewModel: AdminViewModel = viewModel { AdminViewModel(lang) }
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // new AdminUiState recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Holds the selected tab index, which matches the Int keys in tabs. It uses plain remember, so
    // the choice does not survive a configuration change.
    var tab by remember { mutableIntStateOf(0) }

    // Inputs are held here, so switching tabs keeps what was typed.
    val newWord = remember { mutableStateOf("") }
    val banName = remember { mutableStateOf("") }
    val notifTitle = remember { mutableStateOf("") }
    val notifMessage = remember { mutableStateOf("") }
    // New notifications start in in-app mode. NotifModeRow switches this value among IN_APP, PUSH
    // and BOTH.
    val notifMode = remember { mutableStateOf(NotifMode.IN_APP) }
    // Holds the expiry in milliseconds. It starts at 0, which matches the first expiry chip.
    val expiryMs = remember { mutableStateOf(0L) }

    // A non-null value means the delete-word confirmation is open for that word. It is a delegated
    // var because only this composable reads and writes it.
    var removeWordTarget by remember { mutableStateOf<String?>(null) }
    var showResetDialog by remember { mutableStateOf(false) }
    var showCleanupDialog by remember { mutableStateOf(false) }
    // These four are kept as MutableState objects rather than delegated vars so they can be passed
    // to GameSummaryContent, which writes them, while AdminScreen reads them to draw the dialogs.
    // terminateTarget holds a game id.
    val terminateTarget = remember { mutableStateOf<String?>(null) }
    // Holds the whole Player, so the change-word dialog can show the player's name and prefill the
    // current word.
    val changeWordTarget = remember { mutableStateOf<Player?>(null) }
    val showSwapDialog = remember { mutableStateOf(false) }
    val showSameWordDialog = remember { mutableStateOf(false) }

    // Each pair links the index that ChipSelector reports back to its label. The same index picks
    // the branch in the when below.
    val tabs = listOf(
        0 to stringResource(R.string.tab_words),
        1 to stringResource(R.string.stats),
        2 to stringResource(R.string.tab_notify),
        3 to stringResource(R.string.tab_games)
    )
    // 0 means the announcement never expires.
    val expiryOptions = listOf(0L to "Never", 3_600_000L to "1 h", 86_400_000L to "1 day", 604_800_000L to "1 week")

    // AppBackground wraps only the layout. The dialogs further down are composed outside it and
    // appear whatever tab is shown.
    AppBackground(accent = gold) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .padding(horizontal = 20.dp)
        ) {
            // The back icon pops this screen off the back stack. Nothing typed here is stored
            // before leaving.
            AppTopBar(
                title = stringResource(R.string.admin),
                leadingIcon = Icons.AutoMirrored.Filled.ArrowBack,
                leadingDescription = stringResource(R.string.back_to_menu),
                onLeadingClick = { navController.popBackStack() }
            )
            ChipSelector(options = tabs, selected = tab, onSelect = { tab = it })
            Spacer(modifier = Modifier.height(12.dp))
            // weight(1f) gives the list the height left below the top bar and the chips, so only
            // the tab content scrolls.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Any tab value other than 0, 1 or 2 falls to the else branch, which is the games
                // tab.
                when (tab) {
                    0 -> {
                        item {
                            SectionLabel(stringResource(R.string.admin_word_pool_header))
                            Text(stringResource(R.string.admin_word_pool_desc), color = onDarkMuted, style = MaterialTheme.typography.bodySmall)
                        }
                        // AddRow gets the hoisted state, so the text stays when tabs change. The
                        // lambda receives the text as it is at the moment of the tap.
                        item { AddRow(newWord, R.string.admin_new_word) { viewModel.addWord(it) } }
                        // Deleting a word only records it in removeWordTarget.
                        // viewModel.removeWord runs after the dialog is confirmed. These items
                        // have no key, so they are tracked by position.
                        items(uiState.words) { word -> RemovableRow(word) { removeWordTarget = word } }
                        item { SectionLabel(stringResource(R.string.admin_banned_names)) }
                        item { AddRow(banName, R.string.admin_name_to_ban) { viewModel.addBannedName(it) } }
                        // Unlike words, a banned name is removed as soon as its delete icon is
                        // tapped, with no confirmation.
                        items(uiState.bannedNames) { name -> RemovableRow(name) { viewModel.removeBannedName(name) } }
                    }
                    1 -> {
                        item { SectionLabel(stringResource(R.string.admin_statistics)) }
                        item { with(StatsTabTotalGamesItem(uiState)) { this@item.invoke() } }
                        item { with(StatsTabTotalPlayersItem(uiState)) { this@item.invoke() } }
                        item { SectionLabel(stringResource(R.string.admin_reset)) }
                        item {
                            // The button is disabled while uiState.isResettingStats is true, so no
                            // second reset can be requested until that flag clears. A tap only
                            // opens the confirmation dialog.
                            OutlinedButton(
                                onClick = { showResetDialog = true },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !uiState.isResettingStats,
                                colors = ButtonDefaults.outlinedButtonColors(contentColor = errorBright),
                                border = BorderStroke(1.dp, errorBright.copy(alpha = 0.5f))
                            ) {
                                // Here the receiver passed to invoke is the button's content
                                // scope, so the value built from uiState supplies the button's
                                // label.
                                with(StatsTabResetButtonContent(uiState)) { this@OutlinedButton.invoke() }
                            }
                        }
                        item { SectionLabel(stringResource(R.string.admin_cleanup)) }
                        item {
                            // The button is disabled while uiState.isCleaningUpGames is true. It
                            // only opens the cleanup confirmation, and viewModel.cleanupStaleGames
                            // runs from that dialog.
                            SecondaryButton(
                                text = stringResource(R.string.admin_cleanup_games),
                                onClick = { showCleanupDialog = true },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !uiState.isCleaningUpGames
                            )
                        }
                    }
                    2 -> {
                        item { SectionLabel(stringResource(R.string.admin_send_notification)) }
                        item {
                            // The title and message fields write straight into the hoisted state,
                            // so switching tabs keeps a half-written notification.
                            AppTextField(
                                value = notifTitle.value,
                                onValueChange = { notifTitle.value = it },
                                label = stringResource(R.string.field_title)
                            )
                        }
                        item {
                            AppTextField(
                                value = notifMessage.value,
                                onValueChange = { notifMessage.value = it },
                                label = stringResource(R.string.field_message)
                            )
                        }
                        item { SectionLabel(stringResource(R.string.admin_notif_mode)) }
                        // All three rows share notifMode and each sets its own value, so exactly
                        // one radio button is shown as selected at a time.
                        item { NotifModeRow(notifMode, NotifMode.IN_APP, R.string.notify_in_app, R.string.notify_desc_in_app) }
                        item { NotifModeRow(notifMode, NotifMode.PUSH, R.string.notify_push, R.string.notify_desc_push) }
                        item { NotifModeRow(notifMode, NotifMode.BOTH, R.string.notify_both, R.string.notify_desc_both) }
                        // The chips get the option list and expiryMs, so choosing a chip writes
                        // that option's millisecond value into the shared state.
                        item { with(NotifyTabExpiryChips(expiryOptions, expiryMs)) { this@item.invoke() } }
                        item {
                            // The send button is handed the uiState, the view model and all four
                            // notification inputs, so reading and sending them happens inside this
                            // value rather than in AdminScreen.
                            with(NotifyTabSendButton(uiState, viewModel, expiryMs, notifTitle, notifMessage, notifMode)) {
                                this@item.invoke()
                            }
                        }
                    }
                    else -> {
                        // When there are no games, only the empty-list message appears, and the
                        // items call below adds nothing. Otherwise a header comes first and then
                        // one card per game.
                        if (uiState.games.isEmpty()) {
                            item { Text(stringResource(R.string.admin_no_games), color = onDarkMuted) }
                        } else {
                            item { SectionLabel(stringResource(R.string.admin_active_games)) }
                        }
                        // Keying by game.id keeps each card's composition tied to its game when
                        // the list changes order. Ids must be unique within the list, because
                        // LazyColumn rejects duplicate keys.
                        items(uiState.games, key = { it.id }) { game ->
                            SurfaceCardBox(modifier = Modifier.fillMaxWidth(), padding = 0.dp) {
                                // trollExpanded is true only for the card whose id equals
                                // uiState.trollGameId, so at most one card shows the troll panel.
                                // Every card gets the same uiState, including trollPlayers.
                                GameSummaryContent(
                                    trollExpanded = uiState.trollGameId == game.id,
                                    uiState = uiState,
                                    game = game,
                                    viewModel = viewModel,
                                    terminateTarget = terminateTarget,
                                    changeWordTarget = changeWordTarget,
                                    showSwapDialog = showSwapDialog,
                                    showSameWordDialog = showSameWordDialog
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Confirming calls viewModel.removeWord and then clears the target, while dismissing only
    // clears it. The dialog is composed whenever the target is set, whatever tab is showing.
    removeWordTarget?.let { word ->
        AppDialog(
            onDismiss = { removeWordTarget = null },
            title = stringResource(R.string.admin_remove_word_title),
            confirmText = stringResource(R.string.btn_delete),
            onConfirm = {
                viewModel.removeWord(word)
                removeWordTarget = null
            },
            destructive = true
        ) {
            // The word is inserted as a format argument into the confirmation text.
            Text(stringResource(R.string.admin_remove_word_confirm, word), color = onDarkMuted)
        }
    }

    // Stats are reset only through this dialog's confirm. The flag is cleared straight after the
    // call, whether or not the reset finishes.
    if (showResetDialog) {
        AppDialog(
            onDismiss = { showResetDialog = false },
            title = stringResource(R.string.admin_reset_stats_title),
            confirmText = stringResource(R.string.confirm),
            onConfirm = {
                viewModel.resetStats()
                showResetDialog = false
            },
            destructive = true
        ) {
            Text(stringResource(R.string.admin_reset_stats_confirm), color = onDarkMuted)
        }
    }

    // Same flow as the reset dialog: confirm calls cleanupStaleGames and then closes the dialog at
    // once.
    if (showCleanupDialog) {
        AppDialog(
            onDismiss = { showCleanupDialog = false },
            title = stringResource(R.string.admin_cleanup_title),
            confirmText = stringResource(R.string.confirm),
            onConfirm = {
                viewModel.cleanupStaleGames()
                showCleanupDialog = false
            },
            destructive = true
        ) {
            Text(stringResource(R.string.admin_cleanup_confirm), color = onDarkMuted)
        }
    }

    // The game id set by requestTerminate is read here. Confirm passes it to terminateGame, and
    // the confirmation text includes the id.
    terminateTarget.value?.let { gameId ->
        AppDialog(
            onDismiss = { terminateTarget.value = null },
            title = stringResource(R.string.admin_terminate_title),
            confirmText = stringResource(R.string.admin_terminate),
            onConfirm = {
                viewModel.terminateGame(gameId)
                terminateTarget.value = null
            },
            destructive = true
        ) {
            // The id shown is the raw game id, the same one the card header prints.
            Text(stringResource(R.string.admin_terminate_confirm, gameId), color = onDarkMuted)
        }
    }

    // input is remembered with target.id as its key, so picking another player resets it to that
    // player's word. When the target becomes null this block leaves composition, so reopening
    // always starts from target.word again.
    changeWordTarget.value?.let { target ->
        var input by remember(target.id) { mutableStateOf(target.word) }
        // Confirm is disabled while the input is blank. It sends the player's id with the
        // unchanged text, with no trimming.
        AppDialog(
            onDismiss = { changeWordTarget.value = null },
            title = stringResource(R.string.troll_change_title, target.name),
            confirmText = stringResource(R.string.btn_change),
            onConfirm = {
                viewModel.trollChangeWord(target.id, input)
                changeWordTarget.value = null
            },
            confirmEnabled = input.isNotBlank()
        ) {
            AppTextField(
                value = input,
                onValueChange = { input = it },
                label = stringResource(R.string.troll_new_word_field)
            )
        }
    }

    // The swap dialog chooses from uiState.trollPlayers. A swap passes the two chosen player ids
    // to trollSwapWords and closes the dialog.
    if (showSwapDialog.value) {
        InGameSwapDialog(
            players = uiState.trollPlayers,
            onSwap = { id1, id2 ->
                viewModel.trollSwapWords(id1, id2)
                showSwapDialog.value = false
            },
            onDismiss = { showSwapDialog.value = false }
        )
    }

    if (showSameWordDialog.value) {
        // This remember has no key. It still starts empty each time the dialog opens, because the
        // if block leaves composition whenever the flag turns false.
        var input by remember { mutableStateOf("") }
        // Confirm is disabled while the input is blank. Confirm sends the text to trollSameWord
        // without a game id, so the view model decides which game it applies to.
        AppDialog(
            onDismiss = { showSameWordDialog.value = false },
            title = stringResource(R.string.troll_give_same_title),
            confirmText = stringResource(R.string.btn_apply),
            onConfirm = {
                viewModel.trollSameWord(input)
                showSameWordDialog.value = false
            },
            confirmEnabled = input.isNotBlank()
        ) {
            AppTextField(
                value = input,
                onValueChange = { input = it },
                label = stringResource(R.string.troll_word_for_all)
            )
        }
    }

    // Each message stays until its dialog is dismissed, which clears it in the view model.
    uiState.successMessage?.let { msg ->
        NoticeDialog(
            onDismiss = { viewModel.clearSuccessMessage() },
            title = stringResource(R.string.admin),
            message = msg
        )
    }
    // The error notice is independent of the success notice. If both messages are set, both
    // dialogs are composed together.
    uiState.error?.let { msg ->
        NoticeDialog(
            onDismiss = { viewModel.clearError() },
            title = stringResource(R.string.error),
            message = msg
        )
    }
}

// ── Admin tab rows ────────────────────────────────────────────────────────────

@Composable
private fun AddRow(input: MutableState<String>, labelRes: Int, onAdd: (String) -> Unit) {
    // The caller owns the text state. The add button stays disabled while the text is blank or
    // only whitespace, so onAdd never receives such a value from here.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        AppTextField(
            value = input.value,
            onValueChange = { input.value = it },
            label = stringResource(labelRes)
        )
        // The field is emptied on add; the view model drops a blank entry.
        PrimaryButton(
            text = stringResource(R.string.btn_add),
            onClick = {
                onAdd(input.value)
                input.value = ""
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = input.value.isNotBlank()
        )
    }
}

@Composable
private fun RemovableRow(text: String, onRemove: () -> Unit) {
    // The text takes all width left over by the delete icon through weight(1f). The row never
    // removes anything itself and only calls onRemove.
    SurfaceCardBox(modifier = Modifier.fillMaxWidth(), padding = 4.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = text,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp),
                color = textHigh
            )
            IconButton(onClick = onRemove) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.btn_delete), tint = errorBright)
            }
        }
    }
}

@Composable
private fun NotifModeRow(mode: MutableState<NotifMode>, value: NotifMode, labelRes: Int, descRes: Int) {
    // Tapping anywhere on the row and tapping the radio button both write the same value, so the
    // label and description act as part of the control.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { mode.value = value },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A row shows as selected when the shared state equals this row's value.
        RadioButton(selected = mode.value == value, onClick = { mode.value = value })
        Column {
            Text(stringResource(labelRes), color = textHigh, style = MaterialTheme.typography.bodyMedium)
            Text(stringResource(descRes), color = onDarkMuted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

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
    // The header prints the game id in a monospace font and the status as the raw enum name, which
    // is not a translated string.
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
            // Terminate only sets terminateTarget through requestTerminate. The game is ended only
            // after AdminScreen's dialog is confirmed.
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
                    text = stringResource(R.string.admin_terminate_game),
                    style = MaterialTheme.typography.labelSmall
                )
            }

            // Troll controls are only offered while the game is playing.
            if (game.status == GameStatus.PLAYING) {
                // The button's label flips between collapse and expand according to trollExpanded.
                // A tap toggles the selection through onTrollGame.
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
                            if (trollExpanded) R.string.troll_collapse
                            else R.string.troll_expand
                        ),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }

        // The panel shows only on the card matching uiState.trollGameId. It stays visible while
        // that id is set, even if this game's status is no longer PLAYING and the toggle button is
        // gone.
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

            // The players come from uiState.trollPlayers, not from the game summary. They are the
            // ones the view model loaded for the selected troll game.
            uiState.trollPlayers.forEach { player ->
                val isActive = player.id == uiState.trollActivePlayerId
                // Having guessed wins over being active. For example, an active player who has
                // already guessed gets the green card, not the gold one.
                val cardColor = if (player.hasGuessed) {
                    greenContainer
                } else if (isActive) {
                    goldContainer
                } else {
                    MaterialTheme.colorScheme.surfaceVariant
                }
                // Tapping the card opens the change-word dialog for this player. The play and kick
                // icon buttons inside handle their own taps.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp)
                        .clickable { selectChangeWordTarget(player, changeWordTarget) },
                    shape = RoundedCornerShape(8.dp),
                    color = cardColor
                ) {
                    // The game id is passed down only so that kicking a player names the game.
                    PlayerCardContent(player = player, isActive = isActive, gameId = game.id, viewModel = viewModel)
                }
            }

            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = stringResource(R.string.troll_actions),
                style = MaterialTheme.typography.labelLarge,
                color = onDarkMuted
            )
            Spacer(modifier = Modifier.height(6.dp))

            // Shuffle, cycle and skip call the view model directly with no confirmation. Swap and
            // same-word only open dialogs, which collect input first.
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

                TrollChip(
                    text = stringResource(R.string.skip_turn),
                    onClick = { onSkipTurn(viewModel) },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

// ── Helpers called by GameSummaryContent ──────────────────────────────────────

private fun requestTerminate(game: GameSummary, terminateTarget: MutableState<String?>) {
    // Stores the game id, which AdminScreen reads to show the terminate confirmation.
    terminateTarget.value = game.id
}

// Expanding selects the game for trolling; collapsing clears the selection.
private fun onTrollGame(viewModel: AdminViewModel, trollExpanded: Boolean, game: GameSummary) {
    viewModel.selectTrollGame(if (trollExpanded) null else game.id)
}

private fun selectChangeWordTarget(player: Player, changeWordTarget: MutableState<Player?>) {
    // Stores the tapped player, which opens the change-word dialog in AdminScreen.
    changeWordTarget.value = player
}

/**
 * These wrappers pass no game id. The view model chooses which game the action applies to.
 */
private fun onShuffleWords(viewModel: AdminViewModel) = viewModel.trollShuffleWords()

private fun onCycleWords(viewModel: AdminViewModel) = viewModel.trollCycleWords()

private fun openSwapDialog(showSwapDialog: MutableState<Boolean>) {
    // Sets the flag that makes AdminScreen show InGameSwapDialog.
    showSwapDialog.value = true
}

private fun openSameWordDialog(showSameWordDialog: MutableState<Boolean>) {
    // Sets the flag that makes AdminScreen show the same-word dialog.
    showSameWordDialog.value = true
}

/**
 * Skipping the turn calls the view model at once, with no confirmation dialog.
 */
private fun onSkipTurn(viewModel: AdminViewModel) = viewModel.trollSkipTurn()

/**
 * One player in the troll panel: name, current word and, unless already active, a button that
 * forces the turn to this player.
 */
@Composable
private fun PlayerCardContent(player: Player, isActive: Boolean, gameId: String, viewModel: AdminViewModel) {
    // The name takes the free width. The word, the optional turn button and the kick button keep
    // their natural sizes on the right.
    Row(
        modifier = Modifier.padding(start = 10.dp, end = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "${player.avatarEmoji} ${player.name}",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            color = textHigh
        )
        Text(text = player.word, style = MaterialTheme.typography.titleSmall, color = gold)
        // For the active player, a 40 dp spacer stands in for the play button to keep the row
        // height close to an icon button's. It adds no width, so the kick icon moves toward the
        // word.
        if (isActive) {
            Spacer(modifier = Modifier.height(40.dp))
        } else {
            // Forcing the turn passes only the player id. The game is not named here.
            IconButton(onClick = { viewModel.trollForceActiveTurn(player.id) }) {
                Icon(Icons.Default.PlayArrow, contentDescription = stringResource(R.string.your_turn), tint = gold)
            }
        }
        // Every player has a kick button, including the active one. It sends both the game id and
        // the player id.
        IconButton(onClick = { viewModel.kickPlayer(gameId, player.id) }) {
            Icon(Icons.Default.PersonRemove, contentDescription = stringResource(R.string.kick_player), tint = MaterialTheme.colorScheme.error)
        }
    }
}

/**
 * Places a muted label on the left and a larger value on the right, across the full width. Both
 * are plain strings, so callers format numbers before passing them in.
 */
@Composable
internal fun StatRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = onDarkMuted, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = textHigh, style = MaterialTheme.typography.titleMedium)
    }
}
