/*
 * Renders a per-game lobby where the player picks settings and a way to start. Each choice is
 * handed to the caller through callbacks rather than by navigating from here. GameHubScreen keeps
 * its local selections in remembered state: difficulty, player count, who moves first and which
 * sheet is open. It reads them only when a start tile is pressed. Difficulty is the one setting
 * persisted: it is loaded from shared preferences when the screen enters composition and written
 * back on each tap. HubModeTile draws the four start tiles, and PassAndPlaySheet collects seat
 * names and computer toggles before reporting a list of HubSeat that the screen forwards to
 * onOnlineHost.
 */
package app.difficulty

import android.content.Context
import app.bot.BotRoster
import app.helpers.gameTypeIconRes
import app.helpers.gameTypeLabelRes
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.HubBrushes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.game.ButtonStyle
import app.ui.game.EmojiAsset
import app.ui.game.EmojiIcon
import app.ui.game.KwTextField
import app.ui.game.ChunkyButton
import app.ui.game.Eyebrow
import app.ui.game.KwHeroHeader
import app.ui.game.KwBottomSheet
import app.ui.game.Pressable3D
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.Difficulty
import com.zalritec.khelwala.core.model.GameType

@Composable
fun GameHubScreen(
    game: GameType,
    isGuest: Boolean,
    isLoading: Boolean,
    onBack: () -> Unit,
    onPlayComputer: (Difficulty, Int, Int) -> Unit,
    onOnlineHost: (List<HubSeat>) -> Unit,
    onJoinByCode: (GameType, Int) -> Unit,
    onFriends: () -> Unit,
) {
    val type = game
    val context = LocalContext.current
    // The saved difficulty is looked up under "diff_" plus the game id. A missing key, or a stored
    // name matching no Difficulty entry, falls back to MEDIUM. Because the lookup sits inside
    // remember, it runs once per entry into composition, not on every recomposition.
    var difficulty by remember {
        mutableStateOf(
            (context.getSharedPreferences("kw_game_hub", Context.MODE_PRIVATE)
                .getString("diff_${type.id}", null)
                ?.let { saved -> Difficulty.entries.find { it.name == saved } })
                ?: Difficulty.MEDIUM,
        )
    }
    // Starts at the low end of the game's computerOpponents range. When that range holds a single
    // value the selector below is hidden, and this value is what reaches onPlayComputer.
    var offlineHumans by remember { mutableIntStateOf(type.computerOpponents.start) }
    // Turn order is encoded as an Int: 0 is random, 1 is computer first and -1 is player first,
    // matching the value/label pairs built further down.
    var offlineSide by remember { mutableIntStateOf(0) }
    var showPassAndPlay by remember { mutableStateOf(false) }
    // The online sheet's visibility lives in one MutableState object. It is read and written
    // through the delegated showExit here and also passed as-is to GameHubSheetContent, so both
    // act on the same flag.
    val onlineSheet = remember { mutableStateOf(false) }
    var showExit by onlineSheet

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background)
            .windowInsetsPadding(WindowInsets.navigationBars),
    ) {
        KwHeroHeader(stringResource(gameTypeLabelRes(type)), onBack)
        // The inner column takes all space left below the header through weight and scrolls on its
        // own, so the header stays fixed while the options scroll.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Spacing.content),
        ) {
            Spacer(Modifier.height(Spacing.xlarge))
            // Game icon, title and live badge
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(gameTypeIconRes(type)),
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.gameIcon),
                )
                Spacer(Modifier.width(Spacing.xlarge))
                Column(modifier = Modifier.weight(1f)) {
                    Text(stringResource(gameTypeLabelRes(type)), color = AppColors.onSurface, style = Typography.title)
                    Spacer(Modifier.height(Spacing.xsmall))
                    StatusBadge(type.live)
                }
            }
            Spacer(Modifier.height(Spacing.large))

            // Difficulty buttons appear only for games that use it. When they are hidden, the
            // remembered or saved value is still passed to onPlayComputer unchanged.
            if (type.hasDifficulty) {
                Text(stringResource(R.string.mode_difficulty), color = AppColors.onSurface, style = Typography.label)
                Spacer(Modifier.height(Spacing.small))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(Spacing.small),
                ) {
                    // Draws one equal-width button per Difficulty entry. The when below is an
                    // expression over an enum with no else branch, so any new Difficulty entry
                    // needs a label here before this compiles.
                    for (d in Difficulty.entries) {
                        val labelRes = when (d) {
                            Difficulty.EASY -> R.string.difficulty_easy
                            Difficulty.MEDIUM -> R.string.difficulty_medium
                            Difficulty.HARD -> R.string.difficulty_hard
                        }
                        ChunkyButton(text = stringResource(labelRes),
                                style = if (difficulty == d) ButtonStyle.Primary else ButtonStyle.Secondary,
                                fontSize = Dimens.smallButtonFontSize,
                                modifier = Modifier.weight(1f),
                                onClick = {
                                    difficulty = d
                                    // Remember the chosen difficulty per game
                                    context.getSharedPreferences("kw_game_hub", Context.MODE_PRIVATE).edit()
                                        .putString("diff_${type.id}", d.name)
                                        .apply()
                                })
                    }
                }
                Spacer(Modifier.height(Spacing.xlarge))
            }

            if (type.chooseSide) {
                Text(stringResource(R.string.mode_offline_side), color = AppColors.onSurface, style = Typography.label)
                Spacer(Modifier.height(Spacing.small))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(Spacing.small),
                ) {
                    // Each pair is the stored side value and its label. On screen the order is
                    // random, computer first, then you first, while the values run 0, 1, -1.
                    for ((v, res) in listOf(0 to R.string.mode_random, 1 to R.string.mode_computer_first, -1 to R.string.mode_you_first)) {
                        ChunkyButton(text = stringResource(res),
                                style = if (offlineSide == v) ButtonStyle.Primary else ButtonStyle.Secondary,
                                fontSize = Dimens.smallButtonFontSize,
                                modifier = Modifier.weight(1f),
                                onClick = { offlineSide = v })
                    }
                }
                Spacer(Modifier.height(Spacing.xlarge))
            }

            // Shown only when the range spans more than one count. For example, 1..3 yields
            // buttons 1, 2 and 3, while 2..2 shows nothing and keeps the default of 2.
            if (type.computerOpponents.start != type.computerOpponents.endInclusive) {
                Text(stringResource(R.string.mode_offline_players), color = AppColors.onSurface, style = Typography.label)
                Spacer(Modifier.height(Spacing.small))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(Spacing.small),
                ) {
                    for (n in type.computerOpponents) {
                        ChunkyButton(text = n.toString(),
                                style = if (offlineHumans == n) ButtonStyle.Primary else ButtonStyle.Secondary,
                                fontSize = Dimens.smallButtonFontSize,
                                modifier = Modifier.weight(1f),
                                onClick = { offlineHumans = n })
                    }
                }
                Spacer(Modifier.height(Spacing.xlarge))
            }

            // Start Game section label
            Text(stringResource(R.string.mode_start_game), color = AppColors.onSurface, style = Typography.heading)
            Spacer(Modifier.height(Spacing.actionRow))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(Spacing.actionRow),
            ) {
                // Always drawn in the selected style, and the only tile that shows the loading
                // spinner. While isLoading is true it cannot be pressed, so a second tap cannot
                // fire onPlayComputer again. The lambda reads difficulty, offlineHumans and
                // offlineSide at tap time, so the latest selections are sent.
                HubModeTile(
                    label = stringResource(R.string.mode_play_computer),
                    featured = true,
                    color = AppColors.diceTile,
                    onClick = { onPlayComputer(difficulty, offlineHumans, offlineSide) },
                    modifier = Modifier.weight(1f),
                    selected = true,
                    loading = isLoading,
                    emoji = EmojiAsset.Dice,
                )
                // Opens the pass-and-play sheet instead of starting a game; play begins only when
                // that sheet confirms.
                HubModeTile(
                    label = stringResource(R.string.mode_pass_and_play),
                    featured = true,
                    color = AppColors.sparklesTile,
                    onClick = { showPassAndPlay = true },
                    modifier = Modifier.weight(1f),
                    emoji = EmojiAsset.Sparkles,
                )
            }
            Spacer(Modifier.height(Spacing.actionRow))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(Spacing.actionRow),
            ) {
                // For a game flagged live this opens the online sheet. Otherwise it calls
                // onJoinByCode straight away with two seats and never shows the sheet.
                HubModeTile(
                    label = stringResource(R.string.mode_online),
                    featured = false,
                    color = AppColors.coolTile,
                    onClick = { if (type.live) showExit = true else onJoinByCode(type, 2) },
                    modifier = Modifier.weight(1f),
                    emoji = EmojiAsset.Cool,
                )
                HubModeTile(
                    label = stringResource(R.string.mode_play_friend),
                    featured = false,
                    color = AppColors.heartTile,
                    onClick = onFriends,
                    modifier = Modifier.weight(1f),
                    emoji = EmojiAsset.Heart,
                )
            }
            // Guests see an extra caption under the tiles; nothing else on this screen changes for
            // them.
            if (isGuest) {
                Spacer(Modifier.height(Spacing.actionRow))
                Text(stringResource(R.string.mode_online_note), color = AppColors.hint, style = Typography.caption)
            }

            Spacer(Modifier.height(Spacing.section))
        }
    }

    // Composed outside the main Column so it overlays the page. On confirm the sheet is closed
    // first and then the seat list is forwarded, so it is not left open while the caller reacts.
    if (showPassAndPlay) {
        PassAndPlaySheet(
            seatRange = type.passPlaySeats,
            passPlayComputers = type.passPlayComputers,
            onDismiss = { showPassAndPlay = false },
            onPlay = { players ->
                showPassAndPlay = false
                onOnlineHost(players)
            },
        )
    }

    // The content depends on onlineSeats. With more than one allowed count, the choice goes to
    // GameHubSheetContent together with the shared visibility state. Otherwise a single button
    // closes the sheet and joins with two seats.
    if (showExit) {
        KwBottomSheet(onDismiss = { showExit = false }) {
            Column {
                Text(stringResource(gameTypeLabelRes(type)), style = Typography.title, color = AppColors.onSurface)
                Spacer(Modifier.height(Spacing.content))
                // A game played online by 2 or 4 asks how many; the others play 2.
                if (type.onlineSeats.size > 1) GameHubSheetContent(type, { seats -> onJoinByCode(type, seats) }, onlineSheet)
                else ChunkyButton(text = stringResource(R.string.mode_online),
                        modifier = Modifier.fillMaxWidth(),
                        style = ButtonStyle.Primary,
                        onClick = { showExit = false; onJoinByCode(type, 2) })
            }
        }
    }
}

@Composable
fun HubModeTile(
    label: String,
    featured: Boolean,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier,
    selected: Boolean = false,
    loading: Boolean = false,
    emoji: EmojiAsset,
) {
    // Selection changes only the edge and shadow colours of the pressable face, and loading
    // disables pressing. The 0.85 aspect ratio makes each tile a little taller than it is wide
    // within its weighted share of the row.
    Pressable3D(
        onClick = onClick,
        modifier = modifier.aspectRatio(0.85f),
        face = HubBrushes.tileFace,
        color = if (selected) AppColors.primaryShadow else AppColors.outline,
        shape = AppShapes.tile,
        offset = Dimens.tileDepth,
        shadow = if (selected) AppColors.primaryShadowDark else AppColors.outlineDark,
        enabled = !loading,
        label = label,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The tile's colour is used as the emoji's backdrop and, further down, as the spinner
            // colour, so one value ties the tile's accents together.
            EmojiIcon(emoji = emoji, background = color)
            Spacer(Modifier.height(Spacing.small))
            Text(label,
                    style = if (featured) Typography.heading else Typography.label,
                    color = AppColors.onSurface)
            // The spinner is placed under the label inside the same centred column, and the tile
            // keeps its size because the aspect ratio fixes it.
            if (loading) {
                CircularProgressIndicator(color = color)
            }
        }
    }
}

@Composable
fun PassAndPlaySheet(
    seatRange: IntProgression,
    passPlayComputers: Boolean,
    onDismiss: () -> Unit,
    onPlay: (List<HubSeat>) -> Unit,
) {
    // Starts at the first count in seatRange. The name and computer lists below have four fixed
    // slots indexed 0 to 3, so the selected seat count is expected to stay at four or fewer.
    var seats by remember { mutableIntStateOf(seatRange.first) }
    // These lists outlive changes to the seat count. Shrinking from four seats to two and back
    // keeps whatever was typed or toggled for seats three and four.
    var names = remember { mutableStateListOf("", "", "", "") }
    var computerSeats = remember { mutableStateListOf(false, false, false, false) }
    val seatLabels = (1..4).map { stringResource(R.string.seat_human, it) }
    val computerLabels = (1..4).map { stringResource(R.string.seat_computer, it) }
    val roster = BotRoster.DEFAULTS
    // Copies the current toggles into a plain list on each recomposition so BotRoster.assignBots
    // sees the present choice. botNames then uses the name it returns for a slot, or the numbered
    // computer label when that slot resolves to null.
    val computerChoice = (0 until 4).map { computerSeats[it] }
    val resolved = BotRoster.assignBots(computerChoice, BotRoster.current)
    val botNames = (0 until 4).map { idx -> resolved[idx]?.name ?: computerLabels[idx] }
    // True when every visible seat is set to a computer player
    val ready = (0 until seats).all { computerSeats[it] }
    KwBottomSheet(onDismiss = onDismiss) {
        Column {
            Text(stringResource(R.string.hub_pass_play_title), style = Typography.heading, color = AppColors.onSurface)
            Spacer(Modifier.height(Spacing.large))
            Text(stringResource(R.string.hub_seats_label), style = Typography.label, color = AppColors.onSurface)
            Spacer(Modifier.height(Spacing.small))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(Spacing.small),
            ) {
                for (n in seatRange) {
                    ChunkyButton(text = n.toString(),
                            style = if (seats == n) ButtonStyle.Primary else ButtonStyle.Secondary,
                            fontSize = Dimens.smallButtonFontSize,
                            modifier = Modifier.weight(1f),
                            onClick = { seats = n })
                }
            }
            Spacer(Modifier.height(Spacing.content))
            // Only the first seats slots get a row, even though all four names and toggles stay
            // stored.
            for (idx in 0 until seats) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    // A computer seat shows its resolved bot name in place of the text field.
                    // Switching it back to human brings back the previously typed name, since
                    // names is left untouched.
                    if (computerSeats[idx]) {
                        Text(botNames[idx],
                                style = Typography.label,
                                color = AppColors.onSurface,
                                modifier = Modifier.weight(1f))
                    } else {
                        KwTextField(value = names[idx],
                                onValueChange = { names[idx] = it },
                                modifier = Modifier.weight(1f),
                                label = seatLabels[idx])
                    }
                    // The toggle appears only for games that allow computers in pass-and-play.
                    // Without it every seat stays human, so ready can never become true.
                    if (passPlayComputers) {
                        Spacer(Modifier.width(Spacing.small))
                        ChunkyButton(text = botNames[idx],
                                style = if (computerSeats[idx]) ButtonStyle.Primary else ButtonStyle.Secondary,
                                fontSize = Dimens.smallButtonFontSize,
                                onClick = { computerSeats[idx] = !computerSeats[idx] })
                    }
                }
                Spacer(Modifier.height(Spacing.small))
            }
            ChunkyButton(text = stringResource(R.string.confirm_accept),
                    modifier = Modifier.fillMaxWidth(),
                    style = ButtonStyle.Primary,
                    enabled = !ready,
                    onClick = {
                        onPlay((0 until seats).map { idx ->
                            if (computerSeats[idx]) {
                                // The Boolean marks the seat as a computer, and its name is the
                                // one shown on screen.
                                HubSeat(botNames[idx], true)
                            } else {
                                // A blank or whitespace-only name falls back to the seat's
                                // numbered label. For example, an empty second field becomes the
                                // seat_human string formatted with 2.
                                HubSeat(names[idx].ifBlank { seatLabels[idx] }, false)
                            }
                        })
                    })
        }
    }
}
