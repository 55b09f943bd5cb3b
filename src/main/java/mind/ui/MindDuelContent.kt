/*
 * Draws a two-seat mind game screen inside a BoxScope, with every branch driven by the current
 * phase read from gameState. A Column stacks a header with back, optional mic and sound buttons,
 * then a top bar with seats, turns left and scores, then a board region whose contents depend on
 * the phase and game type. The handoff, finished and error layers are emitted after the Column, so
 * they paint on top of it within the same box. soundOn is shared mutable state that is flipped
 * here and pushed to gameController. Board taps and the handoff continue action go to the
 * DuelController.
 */
package mind.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material.icons.rounded.VolumeOff
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.chess.GameAnimatedContent
import app.helpers.gameTypeLabelRes
import app.voice.VoiceState
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.games.mind.MindViewModel
import games.voice.GameController
import games.voice.RoundButton
import app.ui.game.KwCard
import app.ui.game.KwSpinner

@Composable
fun BoxScope.MindDuelContent(
    controller: DuelController,
    firstPlayer: MindSeat?,
    secondPlayer: MindSeat?,
    turnsLeft: Int?,
    timerWarning: Boolean,
    onBack: () -> Unit,
    /** Drives the mic button; `null` hides it. */
    voiceState: VoiceState?,
    gameState: State<GameState>,
    soundOn: MutableState<Boolean>,
    gameController: GameController,
    countdown: Int,
    showHint: Boolean,
    viewModel: MindViewModel,
    isInteractive: Boolean,
    duelEvents: GameSeatLabelProvider,
    duelCallbacks: NavAction,
) {
    // Status bar and navigation bar insets are applied before the horizontal screen padding, so
    // the content stays clear of system bars.
    Column(
        Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars)
            .padding(horizontal = Spacing.screenPadding),
    ) {
        // Header
        Row(
            Modifier.fillMaxWidth().padding(top = Spacing.gapLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RoundButton(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back), onBack)
            Spacer(Modifier.width(Spacing.gapSmall))
            // The title comes from the game type of the current state, and weight(1f) lets it take
            // the space between the buttons.
            Text(stringResource(gameTypeLabelRes(gameState.value.game)), Modifier.weight(1f),
                color = AppColors.textPrimary, maxLines = 1, style = Typography.bodyStyle)
            // The mic button and the spacer after it appear only when voiceState is non-null.
            if (voiceState != null) {
                RoundButton(
                    if (voiceState.isMuted) Icons.Rounded.MicOff else Icons.Rounded.Mic,
                    stringResource(R.string.voice),
                    voiceState.toggle,
                    active = !voiceState.isMuted,
                )
                Spacer(Modifier.width(Spacing.gapLarge))
            }
            RoundButton(
                if (soundOn.value) Icons.Rounded.VolumeUp else Icons.Rounded.VolumeOff,
                stringResource(if (soundOn.value) R.string.sound_on else R.string.sound_off),
                {
                    // The value is flipped first, and the controller then reads it back, so the
                    // controller always receives the new setting rather than the old one.
                    soundOn.value = !soundOn.value
                    gameController.setSoundEnabled(soundOn.value)
                },
            )
        }

        Spacer(Modifier.height(Spacing.gapSmall))

        // Top bar: players, turns remaining and scores.
        val state = gameState.value
        val myScore = formatScore(gameState, firstPlayer)
        val theirScore = formatScore(gameState, secondPlayer)
        // The top bar warns only when timerWarning is set and turnsLeft is 10 or less. For
        // example, 8 warns and 12 does not, while a null turnsLeft counts as 99 and never warns.
        DuelTopBar(
            left = firstPlayer,
            right = secondPlayer,
            timeLeftSec = turnsLeft,
            leftScore = myScore,
            rightScore = theirScore,
            timerWarning = timerWarning && (turnsLeft ?: 99) <= 10,
        )

        // The board Box below uses weight(1f), so it fills the height left over by the header, the
        // top bar and the spacers.
        Spacer(Modifier.height(Spacing.gapSmall))

        // Board region
        Box(Modifier.fillMaxWidth().weight(1f)) {
            // The first matching branch wins. For example, PLAYING with countdown 3 shows the
            // countdown even when showHint is true, and the hint appears only once the countdown
            // has reached 0.
            when {
                state.phase == GamePhase.WAITING -> {
                    Column(
                        Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        KwSpinner(Modifier, true)
                        Spacer(Modifier.height(Spacing.gapSmall))
                        Text(
                            stringResource(R.string.waiting_for_opponent),
                            color = AppColors.textMuted, style = Typography.titleStyle,
                        )
                    }
                }
                state.phase == GamePhase.COUNTDOWN || (state.phase == GamePhase.PLAYING && countdown > 0) -> {
                    // The shown number never drops below 1, so in the COUNTDOWN phase a countdown
                    // of 0 still displays 1.
                    Countdown(countdown.coerceAtLeast(1), Modifier.align(Alignment.Center))
                }
                // While the hint is showing it replaces the board, but only during PLAYING. In
                // FINISHED the board is drawn regardless of showHint.
                showHint && state.phase == GamePhase.PLAYING -> {
                    Text(
                        stringResource(R.string.find_the_odd),
                        modifier = Modifier.align(Alignment.Center),
                        color = AppColors.textPrimary, style = Typography.bodyStyle,
                        textAlign = TextAlign.Center,
                    )
                }
                // The board stays visible in FINISHED, so it sits behind the fading finished
                // layer.
                state.phase == GamePhase.PLAYING || state.phase == GamePhase.FINISHED -> {
                    // JODO uses the grid board and YAAD its own board, and any other game type
                    // falls back to the quiz pane. Each receives the raw timerWarning, not the
                    // turns-limited value given to the top bar.
                    when (gameState.value.game) {
                        GameType.JODO  -> GridPuzzleBoard(gameState.value, controller, timerWarning)
                        GameType.YAAD  -> YaadPuzzleBoard(gameState.value, controller, timerWarning)
                        else           -> QuizPane(gameState.value, controller, timerWarning)
                    }
                }
            }
        }

        Spacer(Modifier.height(Spacing.gapSmall))
    }

    // Handoff overlay
    if (gameState.value.phase == GamePhase.HANDOFF) {
        // This layer is drawn above the Column while the phase is HANDOFF, and its continue action
        // calls controller.startNext.
        Handoff(gameState.value, controller::startNext)
    }

    // This layer fades in over 300 ms after a 400 ms delay once the phase becomes FINISHED, which
    // keeps the last board state visible briefly first.
    AnimatedVisibility(
        visible = gameState.value.phase == GamePhase.FINISHED,
        modifier = Modifier.fillMaxSize(),
        enter = fadeIn(tween(300, delayMillis = 400)),
        exit = fadeOut(),
    ) {
        // The content object is built and then invoked with the AnimatedVisibility scope as its
        // receiver.
        GameAnimatedContent(
            owner = viewModel,
            state = gameState,
            enabled = isInteractive,
            controller = controller,
            viewModel = duelEvents,
            onAction = duelCallbacks
        ).invoke(this)
    }

    // In ERROR the opaque background fills the whole box and hides everything drawn earlier. The
    // status card is shown centred on top of it.
    if (gameState.value.phase == GamePhase.ERROR) {
        Box(
            Modifier.fillMaxSize().background(AppColors.background),
            contentAlignment = Alignment.Center,
        ) {
            KwCard(Modifier.fillMaxWidth().padding(Spacing.screenPadding)) {
                DuelStatusContent(gameState, controller, duelCallbacks)
            }
        }
    }
}
