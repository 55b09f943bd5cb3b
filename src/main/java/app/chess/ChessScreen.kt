package app.chess

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.game.KwBottomSheet
import app.ui.game.rememberEmojiReactions
import app.ui.theme.HubBrushes
import app.ui.theme.Spacing
import app.voice.rememberGameVoice
import com.zalritec.khelwala.feature.games.chess.ChessViewModel
import games.voice.GameController

/**
 * The chess route (`chess?mode&diff&side&p1&p2&room&voice&online`): [ChessScreenContent] on the session that
 * [ChessViewModel] starts, with the sounds, the voice chat and reactions of an online game, the promotion sheet
 * and the forfeit sheet. [onBack] leaves; [onNavigateToFriends] opens the next online game (true for a game
 * with friends).
 */
@Composable
fun ChessScreen(
    onBack: NavAction,
    onNavigateToFriends: NavRouteHandler,
    model: ChessViewModel = hiltViewModel(),
) {
    val actions = model.uiState.collectAsState().value
    Box(Modifier.fillMaxSize().background(HubBrushes.background)) {
        // A spinner until the view model has started the game.
        if (actions == null) {
            with(ChessBoxContent) { invoke() }
            return@Box
        }
        val gameState = actions.state.collectAsState()
        val state = gameState.value
        val (colors, pieceImages) = rememberBoardAssets()
        val context = LocalContext.current
        val sound = remember { GameController(context.applicationContext) }
        DisposableEffect(sound, effect = DisposableEffectFactory(sound, 0))
        val soundEnabled = remember { mutableStateOf(sound.initialSoundOn) }
        val showResignDialog = remember { mutableStateOf(false) }
        val isOnline = state.mode == GameMode2.ONLINE
        // During play, back asks to forfeit; once the game is over or failed it closes the session and leaves.
        val onBackClick = {
            if (gameState.value.phase != GamePhase2.FINISHED && gameState.value.phase != GamePhase2.ERROR) {
                showResignDialog.value = true
            } else {
                actions.onStart()
                onBack()
            }
        }
        BackHandler(onBack = onBackClick)
        // Keyed on moveSeq so the move sound plays once per move, and on the phase for the result's.
        LaunchedEffect(state.moveSeq) { GameMoveAnimator(sound, gameState).run() }
        LaunchedEffect(state.phase) { GameResultEvaluator(sound, gameState).run() }
        // Voice and reactions need the room client; the view model keeps the user id and token in lastFen/lastMove.
        val client = actions as? ChessRoomClient
        val voice = rememberGameVoice(isOnline && model.voiceEnabled, client, { client?.keepAliveJob = it }, model.lastFen, model.lastMove)
        val emoji = rememberEmojiReactions(client, model.lastFen)
        val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
        LaunchedEffect(state.clockAt, state.phase, state.countdownEndsAt) { TimerTickLoop(gameState, now).run() }
        // Rounds up, so 1500 ms left shows 2; at or past the start it is 0 or less and the count is hidden.
        val secondsLeft = ((state.countdownEndsAt - now.longValue + 999) / 1000).toInt()
        ChessScreenContent(
            isOnline, state.phase == GamePhase2.PLAYING, emoji, state.bottom.opposite(), pieceImages, onBackClick, voice,
            soundEnabled, PreferenceToggleAction(sound, soundEnabled, 0), gameState, now, colors, secondsLeft, actions,
            showResignDialog, onNavigateToFriends, model, onBack,
        ).invoke(this)
        if (state.promotion != null) {
            KwBottomSheet(onDismiss = actions::cancelPromotion) {
                Column(Modifier.padding(horizontal = Spacing.xl)) {
                    with(PromotionSheet(pieceImages, state.sideToMove, actions::promote)) { Content() }
                }
            }
        }
        if (showResignDialog.value) {
            KwBottomSheet(onDismiss = { showResignDialog.value = false }) {
                Column(Modifier.padding(horizontal = Spacing.xl)) {
                    with(ChessBottomSheetContent(model.onlineMode == "friends", showResignDialog, actions, onBack)) { Content() }
                }
            }
        }
    }
}
