/*
 * Draws the tic-tac-toe match screen into a box supplied by the caller. A column holds a top bar,
 * one player chip per seat, a status line, the board and, outside compact mode, a round and draw
 * caption. After the column, the same box gets a notice pill, a fading results overlay when the
 * phase is FINISHED, an error overlay on ERROR, and the emoji bubble layer; these come later, so
 * they draw above the column. Every part reads `gameState.value` as it composes. `gameResult`,
 * when present, gets chip positions through `setAnchor` and drives the reaction host and bubble
 * layer.
 */
package app.tictactoe

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material.icons.rounded.QuestionMark
import androidx.compose.material.icons.rounded.VolumeOff
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.chess.NavAction as ActionLambda
import games.voice.GameController
import games.voice.RoundButton
import app.friends.StepCounterLambda
import app.chess.NavAction
import app.chess.NavRouteHandler
import app.chess.MultiplayerAction
import app.chess.PreferenceToggleAction
import app.ui.actions.ContextAction
import app.ui.game.EmojiChatState
import app.ui.game.EmojiReactionHost
import app.ui.game.EmojiBubbleLayer
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.voice.VoiceState
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.games.tictactoe.TttViewModel

/**
 * Holds the caller's state and callbacks for one screen. `soundEnabled`, `clickCounter` and `busy`
 * go to the action objects built below, and `startTime` is the reference time for the turn
 * progress.
 */
class TttGameContent(
    val gameResult: EmojiChatState?,
    val countdown: Int,
    val compact: Boolean,
    val onBack: ActionLambda,
    val voiceState: VoiceState?,
    val soundEnabled: MutableState<Boolean>,
    val soundController: GameController,
    val clickCounter: MutableIntState,
    val gameState: State<TttState>,
    val startTime: MutableLongState,
    val busy: MutableState<Boolean>,
    val context: Context,
    val actions: TttActions,
    val session: NavRouteHandler,
    val viewModel: TttViewModel,
    val navigator: NavAction
) {

    // Screen content drawn inside the game background; run with the caller's composer.
    private val content: @Composable BoxScope.() -> Unit = {
        val scope = this
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.statusBars)
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(horizontal = Spacing.screenPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Top bar, left to right: back, title, an optional mic toggle, the sound toggle and
            // help.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Spacing.small),
                verticalAlignment = Alignment.CenterVertically
            ) {
                RoundButton(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(id = R.string.back),
                    onClick = onBack
                )
                Spacer(Modifier.width(Spacing.medium))

                // Weight 1 lets the title take the width the buttons leave, so a long title is cut
                // to one line with an ellipsis.
                val modifier = Modifier.weight(1f)
                val style = Typography.title
                val color = AppColors.textPrimary
                Text(
                    text = stringResource(id = R.string.ttt_title),
                    style = style,
                    color = color,
                    modifier = modifier,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // The mic button appears only when a voice state is given. Its icon and `active`
                // flag come from `isMuted`, so a muted mic shows MicOff and is drawn as not
                // active.
                if (voiceState != null) {
                    val muted = voiceState.isMuted
                    RoundButton(
                        icon = if (muted) Icons.Rounded.MicOff else Icons.Rounded.Mic,
                        contentDescription = stringResource(id = R.string.room_voice),
                        onClick = voiceState.toggle,
                        active = !muted,
                    )

                    Spacer(Modifier.width(Spacing.small))
                }

                // `active` is the same state object as `soundEnabled`. Its value is read twice to
                // choose both the icon and the content description, and the object itself goes to
                // the toggle action.
                val active = soundEnabled
                RoundButton(
                    icon = if (active.value) Icons.Rounded.VolumeUp else Icons.Rounded.VolumeOff,
                    contentDescription = stringResource(id = if (active.value) R.string.sound_toggle else R.string.sound_enable),
                    onClick = PreferenceToggleAction(soundController, active, 2)
                )
                Spacer(modifier = Modifier.width(Spacing.small))
                // `remember` has no keys, so the help action is built once and keeps the
                // `clickCounter` it first captured across recompositions.
                val onHelp = remember { StepCounterLambda(clickCounter, 5) }
                RoundButton(
                    icon = Icons.Rounded.QuestionMark,
                    contentDescription = stringResource(id = R.string.card_help),
                    onClick = onHelp
                )
            }
            Spacer(Modifier.height(Spacing.large))

            // Each chip gets weight 1, so the seats share the row's width equally.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.medium)
            ) {
                // A seat is the one to move only while the phase is PLAYING and the game's turn
                // equals that seat's mark.
                gameState.value.seats.forEachIndexed { index, seat ->
                    val isMyTurn =
                        gameState.value.phase == GameStatus.PLAYING && gameState.value.turn == seat.mark

                    // Gives the share of the turn still left, clamped to 0..1. For example,
                    // `turnEndsAt` 10000, `startTime` 4000 and `turnTotalMs` 12000 give 6000 /
                    // 12000 = 0.5. A start time past the end clamps to 0. A zero or negative end
                    // or total gives null, so the chip shows no progress.
                    val turnProgress =
                        if (isMyTurn && gameState.value.turnEndsAt > 0 && gameState.value.turnTotalMs > 0) {
                            ((gameState.value.turnEndsAt - startTime.longValue).toFloat() / gameState.value.turnTotalMs.toFloat())
                                .coerceIn(0f, 1f)
                        } else null

                    // Reports the chip position to the emoji layer when the seat has an id.
                    val seatId = seat.id
                    var anchorModifier: Modifier = Modifier
                    // Only a non-null chat state and a non-blank seat id add the positioning
                    // callback; otherwise the chip gets a plain Modifier.
                    if (gameResult != null && seatId != null && !seatId.isBlank()) {
                        anchorModifier = anchorModifier.onGloballyPositioned { gameResult.setAnchor(seatId, it) }
                    }

                    playerChip(
                        seat = seat,
                        active = isMyTurn,
                        turnProgress = turnProgress,
                        compact = compact,
                        maxMissedTurns = gameState.value.maxMissedTurns,
                        wins = if (compact) null else if (index == 0) gameState.value.wins0 else gameState.value.wins1,
                        modifier = Modifier.weight(1f),
                        anchorModifier = anchorModifier
                    )
                }
            }

            Spacer(Modifier.height(Spacing.large))
            // The status line is given the whole state and the countdown.
            statusLine(gameState.value, countdown)
            Spacer(Modifier.height(Spacing.large))

            // Weight 1 in the column gives the board box all the vertical space left after the
            // bars, chips, status line and caption.
            val notifierPlayers = Modifier.fillMaxWidth().weight(1f)
            Box(
                notifierPlayers,
                contentAlignment = Alignment.Center
            ) {
                // Every hint condition must hold: not busy, PLAYING, the current seat is local and
                // not the computer, all board cells are null, and the countdown is zero or less.
                // If `currentSeat()` is null, both seat checks fail.
                val state = gameState.value
                // Hint only before the first move, on the local player's turn and with no countdown running.
                val showHint = !busy.value &&
                    gameState.value.phase == GameStatus.PLAYING &&
                    gameState.value.currentSeat()?.isLocal == true &&
                    gameState.value.currentSeat()?.isComputer == false &&
                    gameState.value.board.none { it != null } &&
                    countdown <= 0
                // A new board action is built with `context`, `actions` and `busy` on each
                // recomposition.
                gameBoard(state, showHint, ContextAction(context, actions, busy, 6))
                // The countdown number is centred over the board while it is above zero in
                // PLAYING; a countdown of 3 shows "3".
                if (countdown > 0 && gameState.value.phase == GameStatus.PLAYING) {
                    val str = countdown.toString()
                    Text(
                        text = str,
                        style = Typography.display,
                        color = AppColors.accent
                    )
                }
            }

            // Compact mode drops this caption.
            if (!compact) {
                // The round number fills the round string's format argument, then the draws label
                // and the draw count follow a dot separator. Round 2 with 1 draw ends in "… 1".
                val string =
                    stringResource(id = R.string.room_round, *arrayOf(gameState.value.round)) + "  ·  " + stringResource(
                        id = R.string.ttt_draws
                    ) + " " + gameState.value.draws
                Text(
                    text = string,
                    style = Typography.caption,
                    color = AppColors.textSecondary
                )
            }

            // The emoji reaction host is drawn at the row's end only when a chat state exists.
            if (gameResult != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) { EmojiReactionHost(gameResult, toggleEmotesButton) }
            }
            Spacer(Modifier.height(Spacing.large))
        }

        noticePill(
            state = gameState.value,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .windowInsetsPadding(WindowInsets.statusBars)
                .padding(top = Dimens.noticeTopOffset)
        )

        /* Draw game over card */
        AnimatedVisibility(
            visible = gameState.value.phase == GameStatus.FINISHED,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(tween(300, 600)),
            exit = fadeOut()
        ) {
            // The results card over the screen's box: play again (the next round, or online the next
            // game) and back home, both through the match.
            scope.resultsOverlay(gameState.value, MultiplayerAction(compact, actions, session, viewModel, 1),
                CreateRoomIntent(actions, navigator, 0))
        }

        if (gameState.value.phase == GameStatus.ERROR) {
            // Unlike the results overlay, which is called on `scope`, the error overlay takes the
            // box scope as an argument. Its exit action uses the same intent type as the results
            // card's home action, built with 1 where that one uses 0.
            errorOverlay(
                scope,
                gameState.value,
                CreateRoomIntent(actions, navigator, 1)
            )
        }

        EmojiBubbleLayer(gameResult)
    }

    /**
     * Draws the content in the box [p0] of the caller's composition.
     */
    @Composable
    operator fun invoke(
        p0: BoxScope,
    ) {
        // Runs the stored content lambda with `p0` as its receiver inside the caller's
        // composition, so the overlays can align to that box.
        content(p0)
    }
}
