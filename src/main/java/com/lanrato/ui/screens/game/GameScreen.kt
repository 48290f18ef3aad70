/*
 * Renders the in-game screen of a word-guessing round from GameViewModel's uiState: a turn badge,
 * the player's own hidden word, a list of everyone else's words and, on the player's turn, a guess
 * field with skip and guess buttons. Taps go to the view model, and one-off events from
 * viewModel.events go to handleGameEvent together with the NavController. Remembered flags in
 * GameScreen decide which dialogs show: leave, error, the PIN prompt and the troll panel. A long
 * press on the turn badge leads to the PIN prompt and then the troll panel, whose sub-dialogs
 * change one player's word, swap two players' words or give every player the same word.
 */
package com.lanrato.ui.screens.game

import android.os.VibrationEffect
import android.os.Vibrator
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.lanrato.LanguageManager
import com.lanrato.R
import com.lanrato.data.model.Player
import com.lanrato.ui.components.AppBackground
import com.lanrato.ui.components.AppDialog
import com.lanrato.ui.components.AppTextField
import com.lanrato.ui.components.AppTopBar
import com.lanrato.ui.components.NoticeDialog
import com.lanrato.ui.components.PillBadge
import com.lanrato.ui.components.PrimaryButton
import com.lanrato.ui.components.SecondaryButton
import com.lanrato.ui.components.SectionLabel
import com.lanrato.ui.theme.Radius
import com.lanrato.ui.theme.bgDeep
import com.lanrato.ui.theme.cyan
import com.lanrato.ui.theme.cyanDeep
import com.lanrato.ui.theme.cyanTint
import com.lanrato.ui.theme.hairline
import com.lanrato.ui.theme.surfaceCard
import com.lanrato.ui.theme.surfaceRaised
import com.lanrato.ui.theme.success
import com.lanrato.ui.theme.successTint
import com.lanrato.ui.theme.textHigh
import com.lanrato.ui.theme.textLow
import com.lanrato.ui.theme.textMid
import com.lanrato.ui.theme.violet
import com.lanrato.ui.theme.violetTint
import kotlinx.coroutines.flow.collectLatest

/**
 * Active game screen. The accent is cyan when it is your turn and violet
 * while another player is guessing.
 */
@Composable
fun GameScreen(
    navController: NavController,
    gameId: String,
    playerId: String,
    viewModel: GameViewModel = viewModel(
        factory = GameViewModelFactory(
            gameId,
            playerId,
            LanguageManager.getLanguage(LocalContext.current),
        )
    ),
) {
    // The lifecycle-aware collector stops reading the flow while the screen is below STARTED. Each
    // new state recomposes everything below that reads uiState.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Holds the isMyTurn value from the previous effect run, so the effect can spot the
    // false-to-true edge. It starts false, so opening the screen when it is already this player's
    // turn vibrates once.
    var wasMyTurn by remember { mutableStateOf(false) }
    var showLeaveDialog by remember { mutableStateOf(false) }
    // showTrollEntry controls the PIN prompt and showTrollPanel controls the troll panel. Only one
    // of the two is opened by a long press, depending on uiState.trollUnlocked.
    var showTrollEntry by remember { mutableStateOf(false) }
    var showTrollPanel by remember { mutableStateOf(false) }
    // Text typed into the PIN prompt. It is held here, not in the view model, and it is reset each
    // time the prompt is opened by a long press.
    var trollPinInput by remember { mutableStateOf("") }

    // System back opens the leave dialog, as the lobby does.
    BackHandler {
        // Back never leaves the screen by itself. Only the dialog's confirm button calls
        // viewModel.leaveGame.
        showLeaveDialog = true
    }

    // Detect turn change and vibrate
    LaunchedEffect(uiState.isMyTurn) {
        // The effect is keyed on isMyTurn, so it reruns only when that value changes. For example,
        // false to true vibrates, while true to false only updates the flag, and nothing happens
        // in between.
        if (uiState.isMyTurn && !wasMyTurn) {
            // Trigger vibration via system service and guard against errors.
            try {
                // getSystemService can return null, which skips the vibration. The one-shot lasts
                // 500 ms at the default amplitude. Any exception is dropped, so wasMyTurn is still
                // updated below.
                val v = context.getSystemService(Vibrator::class.java)
                v?.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } catch (_: Exception) {}
        }
        // This sits outside the if and after the check, so the flag follows every change. After a
        // turn ends it goes back to false, which lets the next turn vibrate again.
        wasMyTurn = uiState.isMyTurn
    }

    // Keyed on Unit, so collection starts once when the screen enters composition and is not
    // restarted on recomposition. collectLatest cancels a handler that is still running if a newer
    // event arrives.
    LaunchedEffect(Unit) {
        viewModel.events.collectLatest { event -> handleGameEvent(navController, event) }
    }

    // This is null when playerId is not in the list, for example before players load. The code
    // below then treats the player as not done and hides the guess controls.
    val me = uiState.players.find { player -> player.id == playerId }
    // This is null when activePlayerId is null or matches nobody, which makes the badge fall back
    // to the waiting text and the line under it to an empty string.
    val activePlayer = uiState.players.find { player -> player.id == uiState.activePlayerId }
    // Keeps the order of uiState.players and leaves out only this player's own entry.
    val otherPlayers = uiState.players.filter { player -> player.id != playerId }

    val accent = if (uiState.isMyTurn) cyan else violet

    AppBackground(accent = accent) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Top bar with leave button
            AppTopBar(
                leadingIcon = Icons.AutoMirrored.Filled.ArrowBack,
                leadingDescription = stringResource(R.string.leave_game),
                onLeadingClick = { showLeaveDialog = true },
                actions = {
                    if (uiState.isMyTurn) {
                        // While it is this player's turn, the top bar repeats the same hint that
                        // appears under the turn badge.
                        PillBadge(
                            text = stringResource(R.string.ask_question_hint),
                            background = cyanTint,
                            foreground = cyan,
                        )
                    }
                },
            )

            // Turn badge.
            // Long-press opens the troll panel, or the PIN prompt while it is still locked.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .pointerInput(Unit) {
                        // pointerInput is keyed on Unit and never restarts. Even so, uiState is a
                        // delegated state read, so the press still checks the current
                        // trollUnlocked value, not the value from the first composition.
                        detectTapGestures(onLongPress = {
                            if (uiState.trollUnlocked) {
                                showTrollPanel = true
                            } else {
                                // Clears the previous attempt before the prompt is shown again, so
                                // an old PIN never reappears.
                                trollPinInput = ""
                                showTrollEntry = true
                            }
                        })
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The badge text "Your turn" and the other fixed strings in this file are
                // literals, not string resources.
                if (uiState.isMyTurn) {
                    PillBadge(
                        text = "Your turn",
                        background = cyanTint,
                        foreground = cyan,
                        border = cyan.copy(alpha = 0.4f),
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.ask_question_hint),
                        style = MaterialTheme.typography.bodyMedium,
                        color = textMid,
                        textAlign = TextAlign.Center,
                    )
                } else {
                    // Example: if the active player is named Ana, the badge reads "Ana's turn".
                    // With no active player it reads "Waiting…".
                    val next = activePlayer?.let { "${it.name}'s turn" } ?: "Waiting…"
                    PillBadge(
                        text = next,
                        background = surfaceCard,
                        foreground = textMid,
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = activePlayer?.let { stringResource(R.string.waiting_for_player, it.name) }
                            ?: "",
                        style = MaterialTheme.typography.bodySmall,
                        color = textLow,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            Spacer(Modifier.height(20.dp))

            // MY WORD card — own word stays hidden until it has been guessed.
            val amIDone = me?.hasGuessed == true
            // orEmpty covers the case where me is null. MyWordCard shows the word only when
            // amIDone is true, so an empty string is never displayed as the word.
            val myWord = me?.word.orEmpty()
            // amIDone is false when me is null, because null == true is false. The card then masks
            // the word.
            MyWordCard(
                amDone = amIDone,
                word = myWord,
                isMyTurn = uiState.isMyTurn,
            )

            Spacer(Modifier.height(20.dp))
            SectionLabel(stringResource(R.string.everyone_else_words))
            Spacer(Modifier.height(8.dp))

            // Other players
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Rows are keyed by player id, so each row keeps its identity when the list
                // reorders. LazyColumn rejects duplicate keys, so ids must be unique.
                items(otherPlayers, key = { it.id }) { player ->
                    OtherPlayerCard(player, player.id == uiState.activePlayerId)
                }
            }

            // Bottom area: guess input on my turn.
            Spacer(Modifier.height(12.dp))
            // All three conditions must hold. A player who has already guessed, or who is missing
            // from the list, sees no input, skip or guess button, even on their own turn.
            if (uiState.isMyTurn && me != null && !me.hasGuessed) {
                AppTextField(
                    value = uiState.guessText,
                    onValueChange = { viewModel.onGuessTextChanged(it) },
                    label = stringResource(R.string.type_your_guess),
                    accent = cyan,
                    containerColor = cyanTint,
                )
                Spacer(Modifier.height(10.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The two buttons take width in a 1:2 ratio, so the guess button is twice as
                    // wide as skip. Both are 54 dp tall.
                    SecondaryButton(
                        text = stringResource(R.string.skip_turn),
                        onClick = { viewModel.skipTurn() },
                        modifier = Modifier.weight(1f).height(54.dp),
                        enabled = !uiState.isSubmitting,
                        foreground = textMid,
                    )
                    // Guess needs non-blank text and no submit already running. isSubmitting also
                    // shows the loading state, so a second tap cannot start a duplicate submit.
                    PrimaryButton(
                        text = stringResource(R.string.guess),
                        onClick = { viewModel.submitGuess() },
                        modifier = Modifier.weight(2f).height(54.dp),
                        isLoading = uiState.isSubmitting,
                        enabled = uiState.guessText.isNotBlank() && !uiState.isSubmitting,
                        accent = cyan,
                        accentEnd = cyanDeep,
                        onAccent = bgDeep,
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
        }
    }

    // Leave dialog
    if (showLeaveDialog) {
        // Confirm hides the dialog first and then calls leaveGame. Dismiss and the stay button
        // only hide it.
        AppDialog(
            onDismiss = { showLeaveDialog = false },
            title = stringResource(R.string.leave_game_title),
            icon = Icons.AutoMirrored.Filled.ArrowBack,
            confirmText = stringResource(R.string.leave),
            onConfirm = {
                showLeaveDialog = false
                viewModel.leaveGame()
            },
            dismissText = stringResource(R.string.stay),
            iconColor = MaterialTheme.colorScheme.error,
            destructive = true,
        ) {
            Text(
                text = stringResource(R.string.leave_game_mid_msg),
                style = MaterialTheme.typography.bodyMedium,
                color = textMid,
            )
        }
    }

    // Troll PIN prompt
    if (showTrollEntry) {
        // Confirm only calls unlockTroll and does not close the prompt. After a wrong PIN the
        // prompt stays open and shows trollPinError. Dismissing also clears that error, so it is
        // gone the next time the prompt opens.
        AppDialog(
            onDismiss = { showTrollEntry = false; viewModel.clearTrollPinError() },
            title = stringResource(R.string.admin_access),
            icon = Icons.Default.Lock,
            confirmText = stringResource(R.string.unlock),
            onConfirm = { viewModel.unlockTroll(trollPinInput) },
            confirmEnabled = trollPinInput.isNotBlank(),
        ) {
            // Close the PIN prompt and open the panel once unlocked.
            LaunchedEffect(uiState.trollUnlocked) {
                // The effect lives inside the dialog content, so it runs only while the prompt is
                // shown. When trollUnlocked turns true, it swaps the prompt for the panel.
                if (uiState.trollUnlocked) {
                    showTrollEntry = false
                    showTrollPanel = true
                }
            }
            // A non-null error puts the field into its error state and shows the message under it.
            // Any edit clears the error through the view model.
            val pinError = uiState.trollPinError
            AppTextField(
                value = trollPinInput,
                onValueChange = {
                    trollPinInput = it
                    viewModel.clearTrollPinError()
                },
                label = stringResource(R.string.pin),
                keyboardType = KeyboardType.NumberPassword,
                isPassword = true,
                isError = pinError != null,
                supportingText = pinError,
            )
        }
    }

    // In-game troll panel — shown after PIN is unlocked
    if (showTrollPanel) {
        // The panel receives the whole view model and every player, including this one, so its
        // actions can target any player.
        InGameTrollDialog(
            players = uiState.players,
            activePlayerId = uiState.activePlayerId,
            model = viewModel,
            onClose = { showTrollPanel = false },
        )
    }

    // Error dialog.
    val errorMsg = uiState.errorMessage
    // The error dialog appears whenever uiState.errorMessage is non-null. Dismissal only asks the
    // view model to clear it, so the dialog stays until the state changes.
    if (errorMsg != null) {
        // Nothing local hides this dialog. It disappears only after clearError makes errorMessage
        // null in the next state.
        NoticeDialog(
            onDismiss = { viewModel.clearError() },
            title = stringResource(R.string.error),
            message = errorMsg,
            iconColor = MaterialTheme.colorScheme.error,
        )
    }
}

// ── My-word hero card ──────────────────────────────────────────────────────

@Composable
private fun MyWordCard(
    amDone: Boolean,
    word: String,
    isMyTurn: Boolean,
) {
    // A guessed word switches the card from violet to the success colours. The border, shadow and
    // word text all use this accent.
    val accent = if (amDone) success else violet
    val tint = if (amDone) successTint else violetTint
    // The infinite transition moves glow from 0.5 to 1 over 1800 ms and then back, because of
    // RepeatMode.Reverse, so one full pulse takes 3.6 s. It keeps running even when the pulsing
    // circle is not shown.
    val pulse = rememberInfiniteTransition(label = "myword")
    val glow: Float by pulse.animateFloat(
        initialValue = 0.5f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1800), RepeatMode.Reverse),
        label = "shimmer",
    )

    // shadow comes before clip, so the shadow falls outside the rounded shape. The background and
    // border are then drawn inside the clip, and the padding applies to the content.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(elevation = 24.dp, shape = RoundedCornerShape(Radius.lg), ambientColor = accent, spotColor = accent)
            .clip(RoundedCornerShape(Radius.lg))
            .background(Brush.verticalGradient(0f to surfaceRaised, 1f to tint))
            .border(
                width = 1.5.dp,
                brush = Brush.verticalGradient(
                    0f to accent.copy(alpha = 0.6f),
                    1f to accent.copy(alpha = 0.3f),
                ),
                shape = RoundedCornerShape(Radius.lg),
            )
            .padding(20.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                SectionLabel(text = stringResource(R.string.your_word_label), textColor = textMid)
                Spacer(Modifier.height(6.dp))
                // The real word is shown only once it has been guessed. Until then the literal
                // "???" stands in its place, whatever the word is.
                Text(
                    text = if (amDone) word else "???",
                    style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.Black),
                    color = accent,
                )
            }

            // Only one trailing element appears: the guessed badge if done, otherwise the pulsing
            // "?" on this player's turn, otherwise nothing.
            if (amDone) {
                PillBadge(
                    text = stringResource(R.string.already_guessed),
                    background = successTint,
                    foreground = success,
                    border = success.copy(alpha = 0.4f),
                )
            } else if (isMyTurn) {
                // glow sets this circle's alpha, so it fades between half and full opacity.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .alpha(glow)
                        .clip(CircleShape)
                        .background(cyan.copy(alpha = 0.18f))
                        .border(1.5.dp, cyan.copy(alpha = 0.5f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "?",
                        color = cyan,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Black,
                    )
                }
            }
        }
    }
}

// ── Other player row in the list ───────────────────────────────────────────

@Composable
private fun OtherPlayerCard(player: Player, isActive: Boolean) {
    // hasGuessed is checked before isActive in all three when blocks. An active player who has
    // already guessed therefore gets success colours.
    val accent = when {
        player.hasGuessed -> success
        isActive -> cyan
        else -> violet
    }
    val bg = when {
        player.hasGuessed -> successTint
        isActive -> cyanTint
        else -> surfaceCard
    }
    val borderClr = when {
        player.hasGuessed -> success.copy(alpha = 0.3f)
        isActive -> cyan.copy(alpha = 0.4f)
        else -> hairline
    }
    // The border width and the "Now" badge depend only on isActive. Example: an active player who
    // has guessed gets a 1.5 dp success-coloured border and still shows "Now".
    val borderW = if (isActive) 1.5.dp else 1.dp

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.md))
            .background(bg)
            .border(borderW, borderClr, RoundedCornerShape(Radius.md))
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(if (isActive) cyan.copy(alpha = 0.15f) else surfaceCard)
                .border(if (isActive) 1.5.dp else 1.dp, accent.copy(alpha = 0.5f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // A blank avatar shows "?" so the circle is never empty.
            Text(text = player.avatarEmoji.ifBlank { "?" }, fontSize = 22.sp)
        }

        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = player.name,
                    style = MaterialTheme.typography.titleMedium,
                    color = textHigh,
                )
                if (isActive) {
                    PillBadge(
                        text = "Now",
                        background = cyanTint,
                        foreground = cyan,
                    )
                }
            }
            // Other players' words are always shown in full. The word uses the success colour once
            // guessed, otherwise the accent: cyan if the player is active, violet if not.
            Text(
                text = player.word,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                color = if (player.hasGuessed) success else accent,
            )
        }

        // The tick and score appear only after the player has guessed. The score is formatted
        // through the R.string.pts resource.
        if (player.hasGuessed) {
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.Top) {
                PillBadge(
                    text = "✓",
                    background = successTint,
                    foreground = success,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = stringResource(R.string.pts, player.score),
                    style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                    color = violet,
                )
            }
        }
    }
}

// ── In-game Troll panel ──────────────────────────────────────────────────

@Composable
private fun InGameTrollDialog(
    players: List<Player>,
    activePlayerId: String?,
    model: GameViewModel,
    onClose: () -> Unit,
) {
    // Holds the player chosen for a word change. Setting it to non-null opens the change dialog
    // below, and null closes it.
    var changeWordTarget by remember { mutableStateOf<Player?>(null) }
    var changeWordInput by remember { mutableStateOf("") }
    var showSwap by remember { mutableStateOf(false) }
    var showSame by remember { mutableStateOf(false) }
    // The same-word text survives dismiss and is cleared only after Apply. Reopening after a
    // dismiss shows the earlier text.
    var sameWordInput by remember { mutableStateOf("") }

    // Prefill the input with the target player's current word
    LaunchedEffect(changeWordTarget) { changeWordInput = changeWordTarget?.word ?: "" }

    // With dismissText set to null, close and dismiss both run onClose. The sub-dialogs below are
    // drawn on top of this panel, not in place of it.
    AppDialog(
        onDismiss = onClose,
        title = stringResource(R.string.troll_panel_title),
        icon = Icons.Default.Lock,
        confirmText = stringResource(R.string.btn_close),
        onConfirm = onClose,
        dismissText = null,
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // 1. Change Word — per player
            players.forEach { p ->
                Text(
                    text = stringResource(R.string.btn_change) + " ${p.avatarEmoji} ${p.name}",
                    color = textHigh,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.clickable {
                        // Choosing a player triggers the prefill effect keyed on changeWordTarget.
                        // The input then starts with that player's word from the players list
                        // passed in.
                        changeWordTarget = p
                    },
                )
            }
            Spacer(Modifier.height(8.dp))

            // 2. Swap Words — pick two players
            Text(
                text = stringResource(R.string.btn_swap),
                color = cyan,
                modifier = Modifier.clickable {
                    showSwap = true
                },
            )

            // 3. Same Word for All
            Text(
                text = stringResource(R.string.troll_same_word),
                color = cyan,
                modifier = Modifier.clickable {
                    showSame = true
                },
            )
        }
    }

    // Per-player Change Word dialog
    changeWordTarget?.let { target ->
        AppDialog(
            onDismiss = { changeWordTarget = null },
            title = stringResource(R.string.troll_change_title, target.name),
            confirmText = stringResource(R.string.btn_change),
            onConfirm = {
                model.trollChangeWord(target.id, changeWordInput)
                changeWordTarget = null
            },
            confirmEnabled = changeWordInput.isNotBlank(),
        ) {
            // Confirm sends the target's id and the text as typed, without trimming, and is
            // enabled only for non-blank text. Clearing changeWordTarget afterwards closes this
            // dialog.
            AppTextField(
                value = changeWordInput,
                onValueChange = { changeWordInput = it },
                label = stringResource(R.string.troll_new_word_field),
            )
        }
    }

    // Swap Words dialog
    if (showSwap) {
        // The swap dialog leaves composition whenever showSwap is false, so its remembered
        // selections reset each time it opens. A completed swap closes it.
        InGameSwapDialog(
            players = players,
            onSwap = { id1, id2 ->
                model.trollSwapWords(id1, id2)
                showSwap = false
            },
            onDismiss = { showSwap = false },
        )
    }

    // Same Word for All dialog
    if (showSame) {
        // Apply sends the word to every player through trollSameWord, closes the dialog and
        // empties the input. The button is disabled while the input is blank.
        AppDialog(
            onDismiss = { showSame = false },
            title = stringResource(R.string.troll_same_title),
            confirmText = stringResource(R.string.btn_apply),
            onConfirm = {
                model.trollSameWord(sameWordInput)
                showSame = false
                sameWordInput = ""
            },
            confirmEnabled = sameWordInput.isNotBlank(),
        ) {
            AppTextField(
                value = sameWordInput,
                onValueChange = { sameWordInput = it },
                label = stringResource(R.string.troll_word_field),
            )
        }
    }
}

/**
 * Both selections start as null. Confirm is enabled only when both are set and differ, which
 * guarantees that the two non-null assertions in onConfirm hold when it runs. Example: picking the
 * same player twice keeps the button disabled.
 */
@Composable
internal fun InGameSwapDialog(
    players: List<Player>,
    onSwap: (String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    var player1Id by remember { mutableStateOf<String?>(null) }
    var player2Id by remember { mutableStateOf<String?>(null) }

    AppDialog(
        onDismiss = onDismiss,
        title = stringResource(R.string.troll_swap_title),
        confirmText = stringResource(R.string.btn_swap),
        onConfirm = { onSwap(player1Id!!, player2Id!!) },
        confirmEnabled = player1Id != null && player2Id != null && player1Id != player2Id,
    ) {
        // Height is capped at 400 dp with vertical scrolling, so a long player list scrolls inside
        // the dialog instead of pushing the buttons off screen.
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .heightIn(max = 400.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            SectionLabel(stringResource(R.string.troll_player_1))
            // The first list sets only player1Id. Tapping the row or its radio button gives the
            // same result.
            players.forEach { p ->
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(Radius.xs))
                        .clickable { player1Id = p.id }
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    RadioButton(
                        selected = player1Id == p.id,
                        onClick = { player1Id = p.id },
                        colors = RadioButtonDefaults.colors(
                            selectedColor = violet,
                            unselectedColor = textMid,
                        ),
                    )
                    Text(
                        "${p.avatarEmoji} ${p.name}",
                        color = textHigh,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            SectionLabel(stringResource(R.string.troll_player_2))
            // The second list shows every player again and sets only player2Id. A player already
            // picked as player 1 can be picked here too, but the swap stays disabled until the
            // choices differ.
            players.forEach { p ->
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(Radius.xs))
                        .clickable { player2Id = p.id }
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    RadioButton(
                        selected = player2Id == p.id,
                        onClick = { player2Id = p.id },
                        colors = RadioButtonDefaults.colors(
                            selectedColor = violet,
                            unselectedColor = textMid,
                        ),
                    )
                    Text(
                        "${p.avatarEmoji} ${p.name}",
                        color = textHigh,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}
