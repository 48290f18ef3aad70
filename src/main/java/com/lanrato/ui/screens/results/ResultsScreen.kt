/*
 * Shows the final standings for one game, reading the players and any error from the
 * ResultsViewModel's uiState and passing each one-shot event from the view model to
 * handleResultsEvent. The view model is built by ResultsViewModelFactory from the game id, the
 * player id and the current language. Because viewModel() returns the instance already held by the
 * current owner, the factory runs only on the first composition for that owner. The screen puts a
 * title, a scrolling list and a back-to-menu button in one column. WinnerBanner and LeaderboardRow
 * draw a single Player; the current viewer is marked by a suffix after the name, and also by a
 * tint in LeaderboardRow.
 */
package com.lanrato.ui.screens.results

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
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
import com.lanrato.ui.components.AvatarBubble
import com.lanrato.ui.components.HeroCard
import com.lanrato.ui.components.NoticeDialog
import com.lanrato.ui.components.PillBadge
import com.lanrato.ui.components.PrimaryButton
import com.lanrato.ui.components.SectionLabel
import com.lanrato.ui.components.SurfaceCardBox
import com.lanrato.ui.theme.gold
import com.lanrato.ui.theme.goldContainer
import com.lanrato.ui.theme.success
import com.lanrato.ui.theme.surfaceCard
import com.lanrato.ui.theme.textHigh
import com.lanrato.ui.theme.textLow
import com.lanrato.ui.theme.textMid
import com.lanrato.ui.theme.violet
import com.lanrato.ui.theme.violetTint
import kotlinx.coroutines.flow.collectLatest

/**
 * Final standings: the winner on top, then every player in score order.
 */
@Composable
fun ResultsScreen(
    navController: NavController,
    gameId: String,
    playerId: String,
    viewModel: ResultsViewModel = viewModel(
        factory = ResultsViewModelFactory(
            gameId,
            playerId,
            LanguageManager.getLanguage(LocalContext.current),
        )
    ),
) {
    // Collection pauses while the lifecycle is below STARTED. Every new state recomposes the
    // screen, so the list and the dialog always follow the latest uiState.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so the event stream is collected once while this screen is composed.
    LaunchedEffect(Unit) {
        // With collectLatest, if a new event arrives while the handler for the previous one is
        // still suspended, that handler is cancelled and only the newer event is handled.
        viewModel.events.collectLatest { event -> handleResultsEvent(navController, event) }
    }

    // The view model keeps the players sorted by score, highest first, so the first is the winner.
    val players = uiState.players

    // The gold accent is passed to the shared background, and the same gold is used by the winner
    // card and the first-place rank below.
    AppBackground(accent = gold) {
        // The column fills the screen inside the system bars, so the title and the button never
        // sit under the status or navigation bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .padding(horizontal = 20.dp),
        ) {
            // The title sits outside the list, so it stays in place while the standings scroll.
            Text(
                text = stringResource(R.string.results_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Black),
                color = textHigh,
                textAlign = TextAlign.Center,
            )
            // weight(1f) gives the list all the height left between the title and the button. A
            // long list then scrolls, and the button stays pinned at the bottom.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // On an empty player list no winner item is added, so only the scores label is
                // shown. With players [A, B, C], A becomes the winner item and is also listed
                // again as rank one below.
                players.firstOrNull()?.let { winner ->
                    item { WinnerItem(winner = winner, playerId = playerId) }
                }
                // This item has no explicit key, so the lazy list keys it by its position.
                item { SectionLabel(stringResource(R.string.scores)) }
                // Keys must be unique within a LazyColumn, so two players with the same id would
                // make it fail. The row gets its index and the whole list rather than the player,
                // so for [A, B, C] the second row receives index 1 and all three players.
                itemsIndexed(players, key = { _, player -> player.id }) { index, _ ->
                    LeaderboardItem(index = index, items = players, playerId = playerId)
                }
            }
            // Leaves the game and clears the back stack once the leave has been sent.
            PrimaryButton(
                text = stringResource(R.string.back_to_menu),
                onClick = { viewModel.backToMenu() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp)
                    .height(58.dp),
                icon = Icons.Default.Home,
            )
        }
    }

    // Error dialog
    uiState.error?.let { msg ->
        NoticeDialog(
            onDismiss = { viewModel.clearError() },
            title = stringResource(R.string.error),
            message = msg,
            iconColor = MaterialTheme.colorScheme.error,
        )
    }
}

/** The winner's card: avatar, name, word, score and questions asked. */
@Composable
internal fun WinnerBanner(winner: Player, isCurrentPlayer: Boolean) {
    // The card takes the full width, and its content is centred under the label.
    HeroCard(modifier = Modifier.fillMaxWidth(), accent = gold) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SectionLabel(stringResource(R.string.winner), textColor = gold)
            // The same 10 dp gap is used above and below the avatar.
            Spacer(Modifier.height(10.dp))
            // An empty or whitespace-only emoji falls back to a trophy.
            AvatarBubble(text = winner.avatarEmoji.ifBlank { "🏆" }, size = 64, color = gold, selected = true)
            Spacer(Modifier.height(10.dp))
            // The you-suffix is added only when the caller says this winner is the viewer.
            Text(
                text = winner.name + if (isCurrentPlayer) stringResource(R.string.you_suffix) else "",
                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                color = textHigh,
            )
            // The winner's word appears under the name in the mid text colour.
            Text(
                text = winner.word,
                style = MaterialTheme.typography.titleMedium,
                color = textMid,
            )
            Spacer(Modifier.height(12.dp))
            // The score pill and the question count sit side by side, 10 dp apart.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The score goes into the pts format string, for example a score of 12 as that
                // string's text for 12.
                PillBadge(
                    text = stringResource(R.string.pts, winner.score),
                    background = goldContainer,
                    foreground = gold,
                )
                // The question count is formatted the same way through questions_asked.
                Text(
                    text = stringResource(R.string.questions_asked, winner.questionCount),
                    style = MaterialTheme.typography.labelMedium,
                    color = textMid,
                )
            }
        }
    }
    // This spacer sits after the card, not inside it, so it adds 8 dp to whatever spacing the
    // caller's layout already puts below the banner.
    Spacer(Modifier.height(8.dp))
}

/** One leaderboard line: rank, avatar, name and word, whether and how fast they guessed, score. */
@Composable
internal fun LeaderboardRow(rank: Int, player: Player, isCurrentPlayer: Boolean) {
    // The viewer's own row is tinted so it stands out from the others.
    SurfaceCardBox(
        modifier = Modifier.fillMaxWidth(),
        background = if (isCurrentPlayer) violetTint else surfaceCard,
        padding = 14.dp,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The rank comes from the caller and is not checked against the list. Only rank 1 is
            // gold, and every other rank, such as #2, is drawn in the low text colour.
            Text(
                text = "#$rank",
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                color = if (rank == 1) gold else textLow,
            )
            // A blank avatar emoji shows a question mark instead.
            AvatarBubble(text = player.avatarEmoji.ifBlank { "?" })
            // The weighted column takes the free width, which pushes the score text to the right
            // edge of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = player.name + if (isCurrentPlayer) stringResource(R.string.you_suffix) else "",
                    style = MaterialTheme.typography.titleMedium,
                    color = textHigh,
                )
                // The word is green when the player guessed it and violet otherwise.
                Text(
                    text = player.word,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
                    color = if (player.hasGuessed) success else violet,
                )
                // A player who guessed sees their question count through guessed_in. Everyone else
                // sees did_not_guess, with no count.
                Text(
                    text = if (player.hasGuessed) stringResource(R.string.guessed_in, player.questionCount)
                        else stringResource(R.string.did_not_guess),
                    style = MaterialTheme.typography.labelSmall,
                    color = textMid,
                )
            }
            // The score uses the same pts format as the winner card, in violet.
            Text(
                text = stringResource(R.string.pts, player.score),
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                color = violet,
            )
        }
    }
}
