/*
 * Builds the app's main menu from MenuViewModel's uiState and sends the model's one-shot events
 * through handleMenuEvent to the NavController. The screen stacks a top bar (profile pill and
 * language picker), a pulsing emblem over the "WHAT AM I?" wordmark, create and join buttons, and
 * a version footer. The create, join, PIN and error dialogs appear when flags in uiState are set,
 * while the profile dialog's visibility is local state. Each dialog keeps its text inputs in
 * remember state inside its own if-branch, so the inputs reset whenever the dialog opens.
 * Confirming a dialog passes those inputs to a model method. A language choice is saved through
 * LanguageManager, and then the hosting Activity is recreated.
 */
package com.lanrato.ui.screens.menu

import android.app.Activity
import android.content.Context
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.lanrato.BuildConfig
import com.lanrato.LanguageManager
import com.lanrato.R
import com.lanrato.ui.components.AppBackground
import com.lanrato.ui.components.PrimaryButton
import com.lanrato.ui.components.SecondaryButton
import com.lanrato.ui.components.AppDialog
import com.lanrato.ui.components.NoticeDialog
import com.lanrato.ui.components.AppTextField
import com.lanrato.ui.components.SectionLabel
import com.lanrato.ui.theme.Radius
import com.lanrato.ui.theme.hairlineStrong
import com.lanrato.ui.theme.surfaceCard
import com.lanrato.ui.theme.surfaceRaised
import com.lanrato.ui.theme.textHigh
import com.lanrato.ui.theme.textLow
import com.lanrato.ui.theme.textMid
import com.lanrato.ui.theme.violet
import com.lanrato.ui.theme.violetDeep
import com.lanrato.ui.theme.violetSoft
import com.lanrato.ui.theme.violetTint
import kotlinx.coroutines.flow.collectLatest

/**
 * The model defaults to viewModel(), which is scoped to the nearest ViewModelStoreOwner. Anything
 * held only in this composable's remember state is lost when the screen leaves composition or the
 * Activity is recreated.
 */
@Composable
fun MenuScreen(
    navController: NavController,
    model: MenuViewModel = viewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value triggers
    // recomposition of every reader below.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Unlike the other dialogs, the profile dialog's visibility is not in uiState. It uses plain
    // remember, not rememberSaveable, so a configuration change or the recreate() in LanguageMenu
    // closes it.
    var showProfileDialog by remember { mutableStateOf(false) }

    // Route navigation events
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts this collector once per entry into composition.
        // collectLatest cancels an unfinished handleMenuEvent call if a newer event arrives first.
        model.events.collectLatest { event -> handleMenuEvent(navController, event) }
    }

    AppBackground(accent = violet) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── Floating top bar: language + profile ─────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // ifBlank also catches whitespace-only names, so a saved name of "   " shows the
                // your_name placeholder instead.
                ProfilePill(
                    emoji = uiState.savedEmoji,
                    name  = uiState.savedName.ifBlank { stringResource(R.string.your_name) },
                    onClick = { showProfileDialog = true }
                )
                // LanguageMenu needs the Context to be an Activity for its recreate() step to run.
                LanguageMenu(context)
            }

            // ── Hero ─────────────────────────────────────────────────────────
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 28.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A long press on the emblem is the only way to open the admin PIN dialog from
                // this screen; a plain tap does nothing.
                HeroEmblem {
                    model.showPinDialog()
                }

                Spacer(Modifier.height(28.dp))

                // Brand wordmark — heavy hierarchy via size + weight, not glow.
                Text(
                    text = "WHAT",
                    color = textHigh,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.displayLarge.copy(
                        fontFamily = FontFamily.SansSerif,
                        fontWeight = FontWeight.Black,
                        fontSize = 56.sp,
                        letterSpacing = 12.sp
                    )
                )
                // Both wordmark lines share one style copy, so changing size or spacing on one
                // line means changing the other to keep them aligned.
                Text(
                    text = "AM I?",
                    color = violet,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.displayLarge.copy(
                        fontFamily = FontFamily.SansSerif,
                        fontWeight = FontWeight.Black,
                        fontSize = 56.sp,
                        letterSpacing = 12.sp
                    )
                )

                Spacer(Modifier.height(12.dp))

                Text(
                    text = stringResource(R.string.menu_tagline),
                    color = textMid,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
            }

            // ── Actions ──────────────────────────────────────────────────────
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Both action buttons are disabled while isLoading is true, but only the primary
                // one shows a spinner.
                PrimaryButton(
                    text = stringResource(R.string.create_game),
                    onClick = { model.showCreateDialog() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(58.dp),
                    enabled = !uiState.isLoading,
                    isLoading = uiState.isLoading,
                    icon = Icons.Default.Add
                )

                Spacer(Modifier.height(12.dp))

                SecondaryButton(
                    text = stringResource(R.string.join_game),
                    onClick = { model.showJoinDialog() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(58.dp),
                    enabled = !uiState.isLoading,
                    icon = Icons.AutoMirrored.Filled.Login
                )
            }

            // ── Footer ───────────────────────────────────────────────────────
            Text(
                text = "v${BuildConfig.VERSION_NAME}",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp, bottom = 14.dp),
                color = textLow,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }

    // ── Create game dialog ───────────────────────────────────────────────────
    if (uiState.showCreateDialog) {
        // Because remember sits inside the if-branch, this state is created when showCreateDialog
        // turns true and dropped when it turns false. Each opening therefore re-seeds the field
        // from savedName, but a savedName change while the dialog is open is not picked up.
        var playerName by remember { mutableStateOf(uiState.savedName) }
        // isNotBlank rejects whitespace. For example, "  " keeps Create disabled, while " Al "
        // enables it and is passed on untrimmed.
        val canCreate = playerName.isNotBlank() && !uiState.isLoading

        // onConfirm hands over the field text exactly as typed. The dialog stays open until the
        // model clears showCreateDialog.
        AppDialog(
            onDismiss = { model.hideCreateDialog() },
            onConfirm = { model.createGame(playerName) },
            title = stringResource(R.string.create_game),
            confirmText = stringResource(R.string.btn_create),
            icon = Icons.Default.Add,
            confirmEnabled = canCreate,
            loading = uiState.isLoading
        ) {
            Text(
                text = stringResource(R.string.create_game_hint),
                color = textMid,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(14.dp))
            AppTextField(
                value = playerName,
                onValueChange = { playerName = it },
                label = stringResource(R.string.your_name)
            )
        }
    }

    // ── Join game dialog ─────────────────────────────────────────────────────
    if (uiState.showJoinDialog) {
        // The room code always starts empty when the join dialog opens. The name field, like the
        // one in the create dialog, is seeded from savedName.
        var roomCode by remember { mutableStateOf("") }
        var playerName by remember { mutableStateOf(uiState.savedName) }
        // Join needs both fields to be non-blank and no request in flight; a room code of any
        // length from 1 to 6 is accepted here.
        val canJoin = roomCode.isNotBlank() && playerName.isNotBlank() && !uiState.isLoading

        AppDialog(
            onDismiss = { model.hideJoinDialog() },
            onConfirm = { model.joinGame(roomCode, playerName) },
            title = stringResource(R.string.join_game),
            confirmText = stringResource(R.string.btn_join),
            icon = Icons.AutoMirrored.Filled.Login,
            confirmEnabled = canJoin,
            loading = uiState.isLoading
        ) {
            AppTextField(
                value = roomCode,
                onValueChange = { roomCode = it.uppercase().take(6) },
                label = stringResource(R.string.room_code_entry),
                textStyle = MaterialTheme.typography.titleLarge.copy(
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 6.sp
                )
            )
            Spacer(Modifier.height(10.dp))
            AppTextField(
                value = playerName,
                onValueChange = { playerName = it },
                label = stringResource(R.string.your_name)
            )
        }
    }

    // ── PIN dialog ───────────────────────────────────────────────────────────
    if (uiState.showPinDialog) {
        // The PIN starts empty on every opening. loading is fixed to false below, so the confirm
        // button never shows a spinner for verifyPin.
        var pin by remember { mutableStateOf("") }
        val canUnlock = pin.isNotBlank()

        AppDialog(
            onDismiss = { model.hidePinDialog() },
            onConfirm = { model.verifyPin(pin) },
            title = stringResource(R.string.admin_access),
            confirmText = stringResource(R.string.unlock),
            icon = Icons.Default.Lock,
            confirmEnabled = canUnlock,
            loading = false
        ) {
            Text(
                text = stringResource(R.string.enter_admin_pin),
                color = textMid,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(12.dp))
            // The error state and message follow uiState.pinError only; editing the PIN here does
            // not change that flag.
            AppTextField(
                value = pin,
                onValueChange = { pin = it.take(8) },
                label = stringResource(R.string.pin),
                keyboardType = KeyboardType.NumberPassword,
                isPassword = true,
                isError = uiState.pinError,
                supportingText = if (uiState.pinError)
                    stringResource(R.string.incorrect_pin) else null
            )
        }
    }

    // ── Profile dialog ───────────────────────────────────────────────────────
    if (showProfileDialog) {
        // Both edit values are seeded from the saved profile each time the dialog opens.
        // Dismissing the dialog discards them, and only confirm writes them back.
        var editName by remember { mutableStateOf(uiState.savedName) }
        var editEmoji by remember { mutableStateOf(uiState.savedEmoji) }
        val canSave = editName.isNotBlank()

        // Save is enabled by the name alone, since editEmoji always holds a value. Confirm saves
        // first and then closes the dialog locally, without waiting for the model.
        AppDialog(
            onDismiss = { showProfileDialog = false },
            onConfirm = {
                model.saveProfile(editName, editEmoji)
                showProfileDialog = false
            },
            title = stringResource(R.string.your_profile),
            confirmText = stringResource(R.string.save),
            confirmEnabled = canSave
        ) {
            AppTextField(
                value = editName,
                onValueChange = { editName = it },
                label = stringResource(R.string.display_name)
            )
            Spacer(Modifier.height(18.dp))
            SectionLabel(stringResource(R.string.pick_avatar))
            Spacer(Modifier.height(8.dp))
            // With six fixed columns, the 24 avatar emojis form four rows inside the fixed 176dp
            // height.
            LazyVerticalGrid(
                columns = GridCells.Fixed(6),
                modifier = Modifier.height(176.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Tapping an emoji only updates editEmoji; the grid does not mark the chosen item.
                // The pill shows the new emoji only after Save, once uiState carries it.
                items(AVATAR_EMOJIS) { emoji ->
                    Text(
                        text = emoji,
                        modifier = Modifier
                            .clickable { editEmoji = emoji }
                    )
                }
            }
        }
    }

    // ── Error dialog ─────────────────────────────────────────────────────────
    uiState.errorMessage?.let { error ->
        NoticeDialog(
            onDismiss = { model.clearError() },
            title = stringResource(R.string.error),
            message = error,
            iconColor = MaterialTheme.colorScheme.error
        )
    }
}

// Avatar choices offered in the profile dialog.
private val AVATAR_EMOJIS = listOf(
    "🎭","🐱","🐶","🦊","🐻","🐼","🦁","🐯","🐸","🐙","🦋","🦄",
    "🐲","👻","🤖","👾","🎩","🌟","🔥","⚡","🍕","🎮","🎲","🃏"
)

/**
 * Centered emblem with a softly pulsing halo. Long-pressing the emblem
 * invokes [onLongPress].
 */
@Composable
private fun HeroEmblem(onLongPress: () -> Unit) {
    // One infinite transition drives the halo for as long as HeroEmblem stays in composition.
    val transition = rememberInfiniteTransition(label = "emblem")
    // The scale eases from 0.92 to 1.04 over 2400 ms, then back again in Reverse mode, so one full
    // in-and-out pulse takes 4800 ms.
    val scale by transition.animateFloat(
        initialValue = 0.92f,
        targetValue  = 1.04f,
        animationSpec = infiniteRepeatable(
            animation = tween(2400),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse"
    )

    // The container is fixed at 140dp. The halo's scale is a draw-time transform, so at 1.04 it
    // paints about 145.6dp wide without changing the layout.
    Box(contentAlignment = Alignment.Center, modifier = Modifier.size(140.dp)) {
        // The halo is a flat violet circle at 18% opacity, pulsing behind the solid disc.
        Box(
            modifier = Modifier
                .size(140.dp)
                .scale(scale)
                .alpha(0.18f)
                .clip(CircleShape)
                .background(violet)
        )
        // The shadow comes before the clip so it can draw outside the circle. The border comes
        // after the background so it paints on top of the gradient.
        Box(
            modifier = Modifier
                .size(120.dp)
                .shadow(24.dp, CircleShape, spotColor = violet)
                .clip(CircleShape)
                .background(
                    Brush.verticalGradient(0f to surfaceRaised, 1f to surfaceCard)
                )
                .border(
                    2.dp,
                    Brush.verticalGradient(0f to violetSoft.copy(alpha = 0.9f), 1f to violetDeep.copy(alpha = 0.5f)),
                    CircleShape
                )
                .pointerInput(Unit) {
                    // The pointerInput key is Unit, so this block is never restarted and keeps the
                    // onLongPress from the first composition. Taps and double taps are not
                    // handled.
                    detectTapGestures(onLongPress = { onLongPress() })
                },
            contentAlignment = Alignment.Center
        ) {
            // The icon is decorative and has a null content description, so accessibility services
            // skip it.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.HelpOutline,
                contentDescription = null,
                modifier = Modifier.size(60.dp),
                tint = violet
            )
        }
    }
}

/**
 * This pill is stateless and shows whatever emoji and name it is given. The clip comes before
 * clickable, so the ripple is pill-shaped. The padding comes after clickable, so the padding area
 * is also tappable.
 */
@Composable
private fun ProfilePill(
    emoji: String,
    name: String,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(surfaceCard.copy(alpha = 0.7f))
            .border(1.dp, hairlineStrong, RoundedCornerShape(Radius.pill))
            .clickable(onClick = onClick)
            .padding(start = 4.dp, end = 12.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .background(violetTint)
                .border(1.dp, violet.copy(alpha = 0.6f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // The emoji is drawn as text at 18sp inside a 34dp violet-tinted circle.
            Text(emoji, fontSize = 18.sp)
        }
        Spacer(Modifier.size(8.dp))
        // maxLines is 1 with the default clip overflow, so long names are cut at the pill's edge
        // without an ellipsis.
        Text(
            text = name,
            color = textHigh,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

/**
 * This language picker marks the current language with bold text and a check icon. Choosing a
 * different language saves it and recreates the Activity.
 */
@Composable
private fun LanguageMenu(context: Context) {
    // The language is read once per entry into composition. This stays correct because a language
    // change recreates the Activity, which builds this composable again.
    val currentLang = remember { LanguageManager.getLanguage(context) }
    var showLangMenu by remember { mutableStateOf(false) }

    Box {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(surfaceCard.copy(alpha = 0.7f))
                .border(1.dp, hairlineStrong, CircleShape)
                .clickable { showLangMenu = true },
            contentAlignment = Alignment.Center
        ) {
            Icon(
                Icons.Default.Language,
                contentDescription = "Select language",
                modifier = Modifier.size(18.dp),
                tint = violet
            )
        }

        DropdownMenu(
            expanded = showLangMenu,
            onDismissRequest = { showLangMenu = false },
            modifier = Modifier.background(surfaceRaised)
        ) {
            // Only these two codes are offered. To add a language, add a pair here, and
            // LanguageManager must accept the new code.
            listOf("en" to "English", "lt" to "Lietuvių").forEach { (code, label) ->
                DropdownMenuItem(
                    text = {
                        Text(
                            label,
                            fontWeight = if (currentLang == code) FontWeight.Bold else FontWeight.Normal
                        )
                    },
                    onClick = {
                        showLangMenu = false
                        if (currentLang != code) {
                            // Recreation only happens when the Context is an Activity. Otherwise
                            // the cast gives null, and the saved language shows up only the next
                            // time an Activity is created.
                            LanguageManager.setLanguage(context, code)
                            (context as? Activity)?.recreate()
                        }
                    },
                    leadingIcon = {
                        if (currentLang == code) {
                            // The check icon appears only on the item whose code matches the
                            // language read when this menu was composed.
                            Icon(Icons.Default.Check, contentDescription = null, tint = violet)
                        }
                    }
                )
            }
        }
    }
}
