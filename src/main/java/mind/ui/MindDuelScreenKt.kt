/*
 * Draws a two-seat mind-game duel in Compose. MindDuelScreen waits for the view model's holder,
 * then collects the holder's read-only state. The countdown, the time left and timeUp are all
 * computed from one shared millisecond state, and voice and sound effects run as keyed effects
 * that restart when counters or the phase change. The back key and the menu sheet share
 * showMenuState, and one GameController lives for the screen's time in composition. Countdown,
 * Handoff, RatingLine, ResultSeat and Results are overlays and rows fed from the same GameState2,
 * and formatScore turns a seat's score into text, as a fraction of free cells for Jodo.
 */
package mind.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.helpers.gameTypeLabelRes as gameNameRes
import app.jodo.JodoResult
import app.onboarding.GraphicsLayerAnimation
import app.results.ResultExtras
import app.ui.game.rememberReduceMotion
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.AppShapes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.games.mind.MindViewModel
import games.voice.GameController
import app.voice.rememberGameVoice
import game.MindBot
import kotlin.math.abs
import app.ui.game.GameBackground
import app.ui.game.KwBottomSheet
import app.ui.game.KwCard

@Composable
fun MindDuelScreen(
    onBack: NavAction,
    appNavViewModel: GameSeatLabelProvider,
    vm: MindViewModel = viewModel(),
) {
    val nav = onBack
    val events = appNavViewModel
    val holder by vm.uiState.collectAsState()
    val h = holder
    // No holder yet: only the bare background is drawn, and the rest of the screen is skipped,
    // including the voice controller and every effect below.
    if (h == null) {
        GameBackground(Modifier.fillMaxSize()) {}
        return
    }
    val uiState = h.readOnlyState.collectAsState()
    val state by uiState
    val ctx = LocalContext.current
    // Built once per screen from the application context and released by the DisposableEffect
    // below when the screen leaves composition; soundOnState takes its first value from the
    // controller's initialSoundOn.
    val gameVoice = remember { GameController(ctx.applicationContext) }
    val soundOnState = remember { mutableStateOf(gameVoice.initialSoundOn) }
    DisposableEffect(Unit) {
        onDispose { gameVoice.release() }
    }
    // Shared by the back action, which opens the menu, and the bottom sheet's dismiss, which
    // closes it.
    val showMenuState = remember { mutableStateOf(false) }
    val showMenu by showMenuState
    val isOnline = state.mode == ConnectionMode.ONLINE
    // Reads uiState.value when it is invoked rather than the phase captured at composition, so a
    // back press acts on the phase current at that moment.
    val act = {
        // While the duel runs, back asks first; once it is over or failed it closes the session and leaves.
        if (uiState.value.phase != DuelPhase.FINISHED && uiState.value.phase != DuelPhase.ERROR) showMenuState.value = true
        else { h.onReset(); nav() }
    }
    val onActionBack = remember(act) { act }
    BackHandler(onBack = onActionBack)
    // Null when the holder is not an online one; the reconnect callback below then stores nothing.
    val onlineHolder = h as? OnlineDuelHolder
    // Voice is on only in online mode and only when the view model enables it; the callback stores
    // the given reconnect action on the online holder.
    val voiceState = rememberGameVoice((if (isOnline) vm.voiceEnabled else false), onlineHolder, { onlineHolder?.reconnectAction = it }, vm.statusText, vm.errorText)

    // One millisecond clock serves the countdown, the time left and timeUp; it starts at the
    // wall-clock time and is handed to NowClockEffect, which restarts whenever the phase or the
    // start time changes.
    val nowState = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val now by nowState
    LaunchedEffect(state.phase, state.startAt) { NowClockEffect(uiState, nowState) }
    // Rounds up to whole seconds: 1500 ms before the start gives (1500+999)/1000 = 2, and 1000 ms
    // gives 1. Integer division then keeps it at 0 until almost two seconds after the start, and
    // 2000 ms after gives -1.
    val countdownSec = ((state.startAt - now + 999) / 1000).toInt()
    // Untimed rounds show no clock; before the start the full duration is shown.
    val timeLeftSec = if (state.endAt == 0L) {
        null
    } else if (state.phase == GamePhase2.FINISHED) {
        0
    } else if (now < state.startAt) {
        (state.durationMs / 1000).toInt()
    } else {
        // Same round-up as the countdown: 30001 ms left shows 31 and exactly 30000 shows 30; past
        // endAt the clamp holds it at 0.
        val left = ((state.endAt - now + 999) / 1000).toInt()
        if (left < 0) 0 else left
    }
    val formattedTimeLeft = timeLeftSec
    val phase = state.phase

    // Keyed on the correct-answer counter, so the effect reruns once for each change of
    // correctSeq; the wrongSeq effect below works the same way for errors.
    LaunchedEffect(state.correctSeq) { PlaceEventEffect(gameVoice, uiState, null).invoke(this, null) }
    LaunchedEffect(state.wrongSeq) { ErrorEventEffect(gameVoice, uiState, null).invoke(this, null) }
    // Reruns on every change of the countdown second or of the phase, and also receives nowState.
    LaunchedEffect(countdownSec, phase) { TickEffect(countdownSec, gameVoice, uiState, nowState, null).invoke(this, null) }
    // Reruns each time the phase changes.
    LaunchedEffect(phase) { GameResultReporter(gameVoice, uiState) }

    val seats = state.seats
    // The active seat is shown as self. The other seat is 1 when activeSeat is 0 and seat 0
    // otherwise, and either is null if the seat list is too short.
    val self = seats.getOrNull(state.activeSeat)
    val opponent = seats.getOrNull(if (state.activeSeat == 0) 1 else 0)
    val playing = phase == GamePhase2.PLAYING

    // True from the moment the phase is PLAYING and the clock has reached startAt; it does not
    // look at endAt.
    val timeUp = playing && now >= state.startAt

    GameBackground(Modifier.fillMaxSize(), false) {
                // self?.done == true passes false when there is no active seat.
                MindDuelContent(
                    h,
                    self,
                    opponent,
                    formattedTimeLeft,
                    timeUp,
                    act,
                    voiceState,
                    uiState,
                    soundOnState,
                    gameVoice,
                    countdownSec,
                    self?.done == true,
                    vm,
                    isOnline,
                    events,
                    nav
                )
    }
    if (showMenu) {
        // Remembered so the dismiss lambda keeps one identity across recompositions while the
        // sheet is open.
        val dismissMenu = remember { { showMenuState.value = false } }
        KwBottomSheet(
            onDismiss = dismissMenu
        ) {
            Column(Modifier.padding(horizontal = Spacing.screenPadding)) { BottomSheetContent(isOnline, showMenuState, h, nav).invoke(this) }
        }
    }
}

/**
 * Each new seconds value restarts PulseAnimation on a remembered Animatable that starts at 1f,
 * with the reduce-motion setting passed in; the number's graphics layer reads that Animatable
 * through GraphicsLayerAnimation.
 */
@Composable
fun Countdown(seconds: Int, modifier: Modifier) {
    val reduce = rememberReduceMotion()
    val pulse = remember { Animatable(1f) }
    LaunchedEffect(seconds) { PulseAnimation(reduce, pulse) }

    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.countdown_title) + " ", color = AppColors.onSurface, style = Typography.labelSmall)
        Text(
            text = seconds.toString(),
            modifier = Modifier.graphicsLayer(GraphicsLayerAnimation(pulse, 5)),
            color = AppColors.accent,
            style = Typography.displayLarge
        )
    }
}

/**
 * Full-screen scrim whose empty clickable takes the taps so they do not reach the duel underneath.
 * The card shows seat 0 as the next player and seat 1 as the opponent, whatever the active seat
 * is.
 */
@Composable
fun Handoff(state: GameState2, act: () -> Unit) {
    val seats = state.seats
    val next = seats.getOrNull(0)
    val prev = seats.getOrNull(1)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.scrim)
            .clickable(onClick = {}),
        contentAlignment = Alignment.Center
    ) {
        KwCard(Modifier.fillMaxWidth().padding(Spacing.screenPadding)) {
                HandoffContent(
                    player = next,
                    opponent = prev,
                    onAction = act
                ).invoke(this)
        }
    }
}

// In Jodo the score is shown against the puzzle's free cells; the local online
// player's count comes from the filled board.
fun formatScore(state: State<GameState2>, p: PlayerState2?) = if (p == null) {
    "0"
} else if (state.value.game == GameType.JODO && p.isLocal && state.value.mode == ConnectionMode.ONLINE) {
    // The local online Jodo player's count comes from the board's filled cells, not from p.score;
    // 5 filled of 12 free cells gives 5/12.
    val localCompletedCells = state.value.filledCount()
    val p2 = state.value.puzzle
    // Without a puzzle the denominator is 0, so the text reads like 5/0.
    val plural = if (p2 != null) p2.freeCellIndices().size else 0
    "$localCompletedCells/$plural"
} else if (state.value.game == GameType.JODO) {
    // Other Jodo players, and any Jodo player outside online mode, show their score over the free
    // cell count.
    val remaining = p.score
    val p2 = state.value.puzzle
    val plural = if (p2 != null) p2.freeCellIndices().size else 0
    "$remaining/$plural"
} else {
    // Every other game shows the bare score.
    p.score.toString()
}

/** Rating row: counts up from the old rating and shows the change as a chip;
 *  without both ratings a provisional badge is shown. Hidden in pass-and-play. */
@Composable
fun RatingLine(state: GameState2) {
    val ratingBefore = state.ratingBefore
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (state.mode != ConnectionMode.PASS_AND_PLAY) {
            Text(stringResource(R.string.rating_label) + "  ", color = AppColors.neutral, style = Typography.labelMedium)
            val ratingAfter = state.ratingAfter
            if (ratingBefore != null && ratingAfter != null) {
                // The counter starts at the old rating, and the effect keyed on ratingAfter
                // animates it to the new one; the number shown while it moves is truncated by
                // toInt.
                val count = remember { Animatable(ratingBefore.toFloat()) }
                LaunchedEffect(ratingAfter) { AnimateTargetEffect(count, ratingAfter)() }
                Text(count.value.toInt().toString(), color = AppColors.highlight, style = Typography.labelSmall)
                Spacer(Modifier.width(Spacing.small))
                // For example, 1500 to 1488 gives -12, drawn with a true minus sign as −12 on the
                // negative colour; a change of 0 counts as a gain and shows +0 on the positive
                // colour.
                val delta = ratingAfter - ratingBefore
                // The chip's Animatable starts at 0, and AnimateInEffect runs on it each time
                // ratingAfter changes.
                val chipAlpha = remember { Animatable(0f) }
                LaunchedEffect(ratingAfter) { AnimateInEffect(chipAlpha) }
                Text(
                    text = (if (delta >= 0) "+" else "\u2212") + abs(delta),
                    modifier = Modifier
                        .graphicsLayer(GraphicsLayerAnimation(chipAlpha, 6))
                        .clip(AppShapes.pill)
                        .background(if (delta >= 0) AppColors.positive else AppColors.negative)
                        .padding(horizontal = Spacing.medium, vertical = Spacing.tiny),
                    color = AppColors.onSurface,
                    style = Typography.bodyMedium,
                )
            } else {
                // Shown when either rating is missing.
                Text(
                    text = stringResource(R.string.provisional_rating),
                    modifier = Modifier
                        .clip(AppShapes.pill)
                        .background(AppColors.surfaceVariant)
                        .padding(horizontal = Spacing.medium, vertical = Spacing.tiny),
                    color = AppColors.neutral,
                    style = Typography.labelMedium,
                )
            }
        }
    }
}

// Seat summary: avatar, a single ellipsized text line and the rating when known.
@Composable
fun ResultSeat(
    player: PlayerState2?,
    hintText: String,
    modifier: Modifier,
    alignEnd: Boolean = false,
) {
    Column(modifier, horizontalAlignment = if (alignEnd) Alignment.End else Alignment.Start) {
        SeatAvatar(player, Dimens.avatarSize)
        Text(
            text = hintText,
            color = AppColors.highlight,
            style = Typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
        // The rating line is left out when there is no player or the player has no rating.
        player?.rating?.let {
            Text(
                text = it.toString(),
                color = AppColors.neutral,
                style = Typography.bodySmall
            )
        }
    }
}

// Results overlay: outcome banner above a card with the seats and follow-up actions.
@Composable
fun Results(
    state: GameState2,
    jodoResult: JodoResult,
    label: String?,
    entries: List<MindBot>,
    primaryAction: ResultAction,
    extras: ResultExtras,
    secondaryAction: ResultAction,
    listener: ResultListener,
) {
    val context = LocalContext.current
    // Pass-and-play makes the title name the winner's seat and keeps localWon and localLost false.
    val passAndPlay = state.mode == ConnectionMode.PASS_AND_PLAY
    val seats = state.seats
    val first = seats.getOrNull(0)
    val second = seats.getOrNull(1)
    // -1 means nobody won.
    val winner = state.winner ?: -1
    // Outside pass-and-play, seat 0 is taken as the local player: winner 0 is a win and any other
    // winner is a loss. A pass-and-play winner index with no matching seat gives an empty name.
    val title = if (winner == -1) {
        stringResource(R.string.result_draw)
    } else if (passAndPlay) {
        stringResource(R.string.result_player_wins, seats.getOrNull(winner)?.name ?: "")
    } else if (winner == 0) {
        stringResource(R.string.result_you_win)
    } else {
        stringResource(R.string.result_you_lose)
    }
    // Both stay false in pass-and-play and on a draw, so the banner keeps the accent colour. The
    // message is the draw text on a draw and the default text otherwise.
    val localWon = !passAndPlay && winner == 0
    val localLost = !passAndPlay && winner == 1
    val resultMessage = if (winner == -1) {
        stringResource(R.string.result_message_draw)
    } else if (localWon) {
        stringResource(R.string.result_message_win)
    } else {
        stringResource(R.string.result_message_default)
    }
    // The score line always uses seat 0's score, or 0 when there is no such seat, together with
    // the game's display name.
    val scoreLine = stringResource(
        R.string.result_score_line,
        first?.score ?: 0,
        stringResource(gameNameRes(state.game)),
    )
    // The empty clickable makes the scrim take the taps so the game below is not touched; the
    // content sits at the bottom of the screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.scrim)
            .clickable(onClick = {}),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Padded above the navigation bar and scrollable, so a card taller than the screen can
        // still be scrolled into view.
        Column(
            Modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.navigationBars)
                .verticalScroll(rememberScrollState())
                .padding(Spacing.screenPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The banner switches to the negative background with onSurface text only when the
            // local player lost.
            Text(
                text = title.uppercase(),
                modifier = Modifier
                    .popOn(title)
                    .clip(AppShapes.medium)
                    .background(if (localLost) AppColors.negative else AppColors.accent)
                    .padding(horizontal = Spacing.xLarge, vertical = Spacing.xSmall),
                color = if (localLost) AppColors.onSurface else AppColors.onAccent,
                style = Typography.displayLarge.copy(fontSize = 44.sp, lineHeight = 48.sp),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(Spacing.medium))
            KwCard(Modifier.fillMaxWidth(), Spacing.large) {
                // Everything derived above is passed on to ResultsContent; only the title banner
                // is drawn here.
                ResultsContent(
                    passAndPlay,
                    localWon,
                    state,
                    first,
                    entries,
                    listener,
                    jodoResult,
                    second,
                    resultMessage,
                    localLost,
                    label,
                    secondaryAction,
                    primaryAction,
                    extras,
                    scoreLine,
                    context
                )
            }
        }
    }
}
