package app.tictactoe

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import app.chess.GameMode2
import app.chess.MultiplayerAction
import app.chess.NavAction
import app.chess.NavRouteHandler
import app.tictactoe2.Mark
import tttplay.TttMatch
import app.ui.actions.ContextAction
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.game.KwAvatar
import app.ui.game.KwBottomSheet
import app.ui.game.KwCard
import app.ui.game.rememberEmojiReactions
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.HubBrushes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.voice.rememberGameVoice
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.games.tictactoe.TttViewModel
import games.voice.GameController
import kotlinx.coroutines.delay

/** The help's three tips: a title and a text each. */
private val tipTitles = listOf(R.string.ttt_tip_line_title, R.string.ttt_tip_centre_title, R.string.ttt_tip_block_title)
private val tipBodies = listOf(R.string.ttt_tip_line_body, R.string.match_tip_tictactoe_1, R.string.match_tip_tictactoe_2)

/**
 * The tic-tac-toe route (`tictactoe?mode&diff&p1&p2&room&voice&online`): [TttGameContent] on the match that
 * [TttViewModel] starts, with the sound toggle, the help's tips, an online game's voice chat and reactions, and
 * the question before leaving a running game. [onBack] leaves; [onNavigateToFriends] opens the next online game
 * (true for a game with friends).
 */
@Composable
fun tttScreen(
    onBack: NavAction,
    onNavigateToFriends: NavRouteHandler,
    model: TttViewModel = hiltViewModel(),
) {
    val match = model.uiState.collectAsState().value
    Box(Modifier.fillMaxSize().background(HubBrushes.background)) {
        // A spinner until the view model has started the match.
        if (match == null) {
            gameBackgroundContent(this)
            return@Box
        }
        val gameState = match.state.collectAsState()
        val state = gameState.value
        val context = LocalContext.current
        val sound = remember { GameController(context.applicationContext) }
        DisposableEffect(sound) { onDispose { sound.release() } }
        val soundEnabled = remember { mutableStateOf(sound.initialSoundOn) }
        val tip = remember { mutableIntStateOf(-1) }
        // The hint on the board shows until the player's first move ever.
        val guideDone = remember {
            mutableStateOf(context.getSharedPreferences("kw_game_guide", Context.MODE_PRIVATE).getBoolean("ttt_guide_done", false))
        }
        val askLeave = remember { mutableStateOf(false) }
        val isOnline = state.mode == GameMode2.ONLINE
        // During play, back asks first; once the game is over or failed it closes the match and leaves.
        val onBackClick = {
            if (gameState.value.phase != GameStatus.FINISHED && gameState.value.phase != GameStatus.ERROR) {
                askLeave.value = true
            } else {
                match.close()
                onBack()
            }
        }
        BackHandler(onBack = onBackClick)
        // Voice and reactions need the room client; the view model keeps the user id and token in pendingMove/lastMove.
        val client = match as? GameRoomClient
        val voice = rememberGameVoice(isOnline && model.voiceEnabled, client, { client?.messageListener = it }, model.pendingMove, model.lastMove)
        val emoji = rememberEmojiReactions(client, model.pendingMove)
        val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
        LaunchedEffect(state.phase, state.turnEndsAt, state.countdownEndsAt) {
            // Ticks while a turn's time or the start's countdown runs.
            while (gameState.value.phase == GameStatus.PLAYING &&
                (gameState.value.turnEndsAt > 0 || gameState.value.countdownEndsAt > now.longValue)) {
                now.longValue = System.currentTimeMillis()
                delay(250)
            }
            now.longValue = System.currentTimeMillis()
        }
        // Rounds up, so 1500 ms left shows 2; at or past the start it is 0 or less and the count is hidden.
        val countdown = ((state.countdownEndsAt - now.longValue + 999) / 1000).toInt()
        TttGameContent(
            emoji, countdown, isOnline, onBackClick, voice, soundEnabled, sound, tip, gameState, now, guideDone, context,
            match, onNavigateToFriends, model, onBack,
        ).invoke(this)
        if (tip.intValue in tipTitles.indices) {
            KwBottomSheet(onDismiss = { tip.intValue = -1 }) {
                Column(Modifier.padding(horizontal = Spacing.xl)) {
                    TipsSheetContent(tip.intValue, tipTitles, tipBodies) {
                        tip.intValue = if (tip.intValue < tipTitles.lastIndex) tip.intValue + 1 else -1
                    }.invoke(this)
                }
            }
        }
        if (askLeave.value) {
            KwBottomSheet(onDismiss = { askLeave.value = false }) {
                Column(Modifier.padding(horizontal = Spacing.xl)) {
                    leaveQuestion(model.onlineMode == "friends", askLeave, match, onBack)
                }
            }
        }
    }
}

/** Asks before leaving a running game; leaving an online game gives it to the opponent. */
@Composable
private fun ColumnScope.leaveQuestion(friends: Boolean, asking: MutableState<Boolean>, match: TttMatch, onBack: NavAction) {
    Text(stringResource(R.string.forfeit_sheet_title), style = Typography.title, color = AppColors.onSurface)
    Text(
        stringResource(if (friends) R.string.forfeit_sheet_text_friends else R.string.forfeit_sheet_text_self),
        Modifier.padding(top = Spacing.small), style = Typography.body, color = AppColors.muted,
    )
    Spacer(Modifier.height(Spacing.large))
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.medium)) {
        ChunkyButton(stringResource(R.string.forfeit_cancel), { asking.value = false }, Modifier.weight(1f), ButtonStyle.Secondary)
        ChunkyButton(stringResource(R.string.forfeit_confirm), {
            asking.value = false
            match.leaveRoom()
            onBack()
        }, Modifier.weight(1f), ButtonStyle.Danger)
    }
    Spacer(Modifier.height(Spacing.large))
}

/**
 * A seat above the board: the avatar (ringed by the turn's time left, [turnProgress]), the name, and the mark;
 * online ([compact]) the turns the player may still miss, or that the player is offline; else the [wins].
 */
@Composable
fun playerChip(
    seat: TttSeat,
    active: Boolean,
    turnProgress: Float?,
    compact: Boolean,
    maxMissedTurns: Int,
    wins: Int?,
    modifier: Modifier,
    anchorModifier: Modifier,
) {
    Row(
        modifier.clip(AppShapes.medium).background(if (active) AppColors.selectedSurface else AppColors.surface).padding(Spacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(contentAlignment = Alignment.Center) {
            KwAvatar(seat.avatar, seat.name, anchorModifier, seat.id, Dimens.avatar, null, seat.isComputer)
            if (turnProgress != null) Canvas(Modifier.size(Dimens.avatar + Spacing.small), ProgressArcDrawer(turnProgress))
        }
        Spacer(Modifier.width(Spacing.small))
        Column(Modifier.weight(1f)) {
            Text(
                seat.name, color = if (seat.connected) AppColors.textPrimary else AppColors.textMuted, maxLines = 1,
                overflow = TextOverflow.Ellipsis, style = Typography.label,
            )
            if (!seat.connected) {
                Text(stringResource(R.string.chip_offline), color = AppColors.textMuted, style = Typography.caption)
            } else if (compact) {
                // One dot a turn the player may miss; the missed ones are dimmed.
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                    repeat(maxMissedTurns) { i ->
                        Box(
                            Modifier.size(Spacing.small).clip(CircleShape)
                                .background(if (i < maxMissedTurns - seat.missedTurns) AppColors.accent else AppColors.track),
                        )
                    }
                }
            }
        }
        Canvas(Modifier.size(Dimens.markSize), BoardLayerDrawer(seat, 0))
        if (wins != null) {
            Spacer(Modifier.width(Spacing.small))
            Text(wins.toString(), color = AppColors.textPrimary, style = Typography.number)
        }
    }
}

/** Whose turn it is, or how the game ended; the connecting and waiting of an online game. */
@Composable
fun statusLine(state: TttState, countdown: Int) {
    val seat = state.currentSeat()
    val text = when (state.phase) {
        GameStatus.CONNECTING -> stringResource(R.string.startup_connecting)
        GameStatus.WAITING -> stringResource(R.string.waiting_for_opponent)
        GameStatus.PLAYING -> when {
            countdown > 0 || seat == null -> ""
            seat.isComputer -> stringResource(R.string.turn_ai_thinking)
            else -> stringResource(R.string.turn_player, seat.name)
        }
        GameStatus.FINISHED -> state.winner?.let { state.seatFor(it) }?.let { stringResource(R.string.status_winner, it.name) }
            ?: stringResource(R.string.status_draw)
        GameStatus.ERROR -> ""
    }
    Text(text, Modifier.fillMaxWidth(), color = AppColors.textSecondary, textAlign = TextAlign.Center, style = Typography.subtitle)
}

/**
 * The board: [BoardDrawer] with the marks popping in, the winning line drawn across and, while [showHint], a
 * pulse on the centre; a tap on a playable cell goes to [onCell].
 */
@Composable
fun gameBoard(state: TttState, showHint: Boolean, onCell: (Int) -> Any?) {
    val marks = remember { List(9) { Animatable(0f) } }
    val winLine = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // Marks already on the board when it first shows (a game joined late) stand at once; later ones pop in.
    val shown = remember { mutableStateOf(false) }
    LaunchedEffect(state.board) {
        ResetCellsAction(state, marks, scope, !shown.value).run()
        shown.value = true
    }
    LaunchedEffect(state.winLine) { PulseMarkAction(state, winLine, false).run() }
    val pulse = rememberInfiniteTransition().animateFloat(0f, 1f, infiniteRepeatable(tween(700), RepeatMode.Reverse))
    val description = stringResource(R.string.ttt_title)
    Canvas(
        Modifier.aspectRatio(1f)
            .semantics { contentDescription = description }
            .pointerInput(state) { detectTapGestures(onTap = { ContextAction(this, state, onCell, 5)(it) }) },
        BoardDrawer(state, winLine, showHint, marks, pulse),
    )
}

/** An X (two crossed strokes) or an O (a ring) in a [size] square at the origin; [drawRings] sets it on a tinted disc. */
fun drawMark(scope: DrawScope, mark: Mark, size: Float, drawRings: Boolean) {
    val color = if (mark == Mark.X) AppColors.accent else AppColors.warning
    val centre = Offset(size / 2, size / 2)
    if (drawRings) scope.drawCircle(color.copy(alpha = 0.15f), size / 2, centre)
    val stroke = size * if (drawRings) 0.1f else 0.16f
    val inset = if (drawRings) size * 0.3f else stroke / 2
    if (mark == Mark.X) {
        scope.drawLine(color, Offset(inset, inset), Offset(size - inset, size - inset), stroke, StrokeCap.Round)
        scope.drawLine(color, Offset(size - inset, inset), Offset(inset, size - inset), stroke, StrokeCap.Round)
    } else {
        scope.drawCircle(color, size / 2 - inset, centre, style = Stroke(stroke))
    }
}

/** The notice of the moment (a refused cell, a missed turn, the opponent offline or gone…), shown for a while. */
@Composable
fun noticePill(state: TttState, modifier: Modifier) {
    val visible = remember { mutableStateOf(false) }
    LaunchedEffect(state.noticeSeq) { NoticeTimer(state, visible).run() }
    val name = state.noticeName ?: ""
    val message = when (state.notice) {
        GameEndReason.CELL_TAKEN -> stringResource(R.string.ttt_cell_taken)
        GameEndReason.OPPONENT_OFFLINE -> stringResource(R.string.ttt_player_offline, name)
        GameEndReason.MISSED_TURN -> stringResource(R.string.ttt_missed_turn, name)
        GameEndReason.OPPONENT_LEFT -> stringResource(R.string.status_player_left, state.seats.firstOrNull { !it.isLocal }?.name ?: name)
        GameEndReason.MATCH_CANCELLED -> stringResource(R.string.status_match_cancelled)
        GameEndReason.RECONNECTING -> stringResource(R.string.status_reconnecting)
        null -> ""
    }
    AnimatedVisibility(visible.value && message.isNotEmpty(), modifier, enter = fadeIn(), exit = fadeOut()) {
        with(NoticePillContent(message)) { invoke() }
    }
}

/** Covers the game when it failed to connect or was cancelled; its button ([onRetry]) leaves. */
@Composable
fun errorOverlay(scope: BoxScope, state: TttState, onRetry: () -> Unit) {
    Box(with(scope) { Modifier.matchParentSize() }.background(AppColors.errorBackground), contentAlignment = Alignment.Center) {
        KwCard(Modifier.fillMaxWidth().padding(Spacing.screenPadding)) {
            with(ErrorOverlayContent(state, onRetry)) { invoke() }
        }
    }
}

/**
 * The finished game's card over the board: who won (or the draw), the seats with the winner first, an online
 * game's XP; [onEvent] plays again (the next round, or online the next game) and [onLeave] goes back.
 */
@Composable
fun BoxScope.resultsOverlay(ttt: TttState, onEvent: MultiplayerAction, onLeave: CreateRoomIntent) {
    val winner = ttt.winner?.let { ttt.seatFor(it) }
    val localWin = winner != null && winner.isLocal && !winner.isComputer
    val title = when {
        winner == null -> stringResource(R.string.status_draw)
        ttt.mode == GameMode2.PASS_AND_PLAY -> stringResource(R.string.status_winner, winner.name)
        localWin -> stringResource(R.string.game_won_title)
        else -> stringResource(R.string.status_you_lose)
    }
    val ranked = ttt.seats.sortedByDescending { it.mark == ttt.winner }
    // The card's last flag is a loss: its header shows the trophy for a win at one device or the player's own.
    val lost = winner != null && ttt.mode != GameMode2.PASS_AND_PLAY && !localWin
    Box(Modifier.fillMaxSize().background(AppColors.scrim), contentAlignment = Alignment.Center) {
        KwCard(Modifier.fillMaxWidth().padding(Spacing.screenPadding)) {
            ResultsCardContent(title, ranked, ttt, onEvent, onLeave, lost).invoke(this)
        }
    }
}
