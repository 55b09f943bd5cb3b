/*
 * Builds the in-game chess screen: invoke lays out a toolbar, one player bar, the board, a second
 * player bar, the move list and an action row, then adds overlays for a draw offer, the finished
 * game, an error state and emoji bubbles. All game data is read from gameState.value during
 * composition, so each change to that State recomposes the layout. Taps and button presses go out
 * through actions. The caller owns showResignDialog, soundEnabled and clockMillis, which this code
 * shares. The interactive flag gates every game-changing button, the hint number and the
 * draw-offer card.
 */
package app.chess

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Undo
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.Handshake
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material.icons.rounded.VolumeOff
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.stringResource
import app.ui.theme.AppColors
import app.ui.game.ButtonStyle
import app.ui.theme.Dimens
import app.ui.game.EmojiChatState
import app.ui.game.ChunkyButton
import app.ui.game.KwCard
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.game.EmojiBubbleLayer
import app.voice.VoiceState
import chess.Player2
import com.zalritec.khelwala.R
import games.voice.GameController
import games.voice.RoundButton
import com.zalritec.khelwala.feature.games.chess.ChessViewModel

/**
 * Boolean and Int inputs are fixed for the life of an instance. The State and MutableState inputs
 * let the same instance follow changes as they happen.
 */
class ChessScreenContent(
    private val drawOffered: Boolean,
    private val interactive: Boolean,
    private val boardListener: EmojiChatState?,
    private val currentPlayer: Player2,
    private val pieceIcons: Map<Kind, ImageBitmap>,
    private val onBackClick: () -> Unit,
    private val voiceChat: VoiceState?,
    private val soundEnabled: MutableState<Boolean>,
    private val soundToggle: () -> Unit,
    private val gameState: State<ChessUiState>,
    private val clockMillis: MutableLongState,
    private val boardLayout: SettingsAction,
    private val hintCount: Int,
    private val actions: ChessActions,
    private val showResignDialog: MutableState<Boolean>,
    private val navigation: NavRouteHandler,
    private val viewModel: ChessViewModel,
    private val uiEvents: NavAction,
) : ScreenRoute {
    /**
     * innerPadding is a BoxScope and is used only to center the draw-offer card with align.
     */
    @Composable
    override fun invoke(innerPadding: BoxScope) {
        // The status and navigation bar insets keep the toolbar and the action row clear of the
        // system bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding((WindowInsets.statusBars))
                .windowInsetsPadding((WindowInsets.navigationBars))
                .padding(horizontal = Spacing.screenPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Spacing.mediumGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RoundButton(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back), onBackClick)
                Spacer(Modifier.width(Spacing.smallGap))
                // weight(1f) gives the title all leftover width, which pushes the mic and sound
                // buttons to the right edge; maxLines keeps a long title on one line.
                Text(stringResource(R.string.board_game), modifier = Modifier.weight(1f), color = AppColors.textPrimary, maxLines = 1, style = Typography.titleStyle)
                // The mic button appears only when voiceChat is non-null, and its icon follows
                // isMuted.
                voiceChat?.let { vs ->
                    RoundButton(
                        if (vs.isMuted) Icons.Rounded.MicOff else Icons.Rounded.Mic,
                        stringResource(R.string.voice_chat),
                        vs.toggle,
                        !vs.isMuted,
                    )
                    Spacer(Modifier.width(Spacing.mediumGap))
                }
                // The icon and the description both read soundEnabled.value, so any change to it
                // from soundToggle recomposes this button.
                RoundButton(
                    if (soundEnabled.value) Icons.Rounded.VolumeUp else Icons.Rounded.VolumeOff,
                    stringResource(if (soundEnabled.value) R.string.sound_on else R.string.sound_off),
                    soundToggle::invoke,
                )
            }
            Spacer(Modifier.height(Spacing.smallGap))
            // The top bar shows currentPlayer and the bottom bar shows gameState.value.bottom.
            // Both pass the same clockMillis to remainingTime, and the player argument selects the
            // side. Only the bottom bar also gets the boardListener != null flag.
            PlayerBar(
                gameState.value,
                currentPlayer,
                remainingTime(interactive, gameState, clockMillis, currentPlayer),
                pieceIcons,
                boardListener,
            )
            Spacer(Modifier.height(Spacing.mediumGap))
            // weight(1f) gives the board all the height left after the fixed-size rows.
            Box(modifier = Modifier
                .fillMaxWidth()
                .weight(1f), contentAlignment = Alignment.Center) {
                Board(gameState.value, boardLayout, pieceIcons, actions::handleTap)
                // Box stacks its children, so the hint number is drawn centered over the board. It
                // is hidden at zero or when the screen is not interactive.
                if (hintCount > 0 && interactive) {
                    Text(hintCount.toString(), color = AppColors.hintColor, style = Typography.hintStyle)
                }
            }
            Spacer(Modifier.height(Spacing.mediumGap))
            PlayerBar(
                gameState.value,
                gameState.value.bottom,
                remainingTime(interactive, gameState, clockMillis, gameState.value.bottom),
                pieceIcons,
                boardListener,
                boardListener != null,
            )
            Spacer(Modifier.height(Spacing.mediumGap))
            MoveList(gameState.value.san)
            Spacer(Modifier.height(Spacing.mediumGap))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.mediumGap)) {
                // Mode picks one of undo or draw, and resign is always added, so the row always
                // holds exactly two buttons of equal weight.
                if (gameState.value.mode == GameMode.VS_COMPUTER) {
                    // Undo stays disabled while the thinking flag is set.
                    ChunkyButton(stringResource(R.string.undo), actions::onUndo, Modifier.weight(1f), ButtonStyle.Ghost, Icons.AutoMirrored.Rounded.Undo, enabled = interactive && gameState.value.canUndo && !gameState.value.thinking, height = Dimens.buttonHeight)
                }
                if (gameState.value.mode != GameMode.VS_COMPUTER) {
                    // Example: drawOffer is side A, activeSides contains A and drawOffered is
                    // true. The result is true and the draw button is disabled. If activeSides
                    // lacks A, the button stays enabled and the card further down can appear
                    // instead.
                    val offerResignOrDraw = gameState.value.drawOffer != null && gameState.value.activeSides.contains(gameState.value.drawOffer) && drawOffered
                    ChunkyButton(stringResource(if (drawOffered) R.string.offer_draw else R.string.draw), { actions.offerResignOrDraw(drawOffered) }, Modifier.weight(1f), ButtonStyle.Ghost, Icons.Rounded.Handshake, enabled = interactive && !offerResignOrDraw, height = Dimens.buttonHeight)
                }
                // remember keeps one lambda instance across recompositions. It only sets the flag;
                // the dialog itself is not built here.
                ChunkyButton(stringResource(R.string.resign), remember { { showResignDialog.value = true } }, Modifier.weight(1f), ButtonStyle.Ghost, Icons.Rounded.Flag, enabled = interactive, height = Dimens.buttonHeight)
            }
            Spacer(Modifier.height(Spacing.smallGap))
        }
        // The card shows only when an offer exists, drawOffered and interactive hold, and the
        // offering side is not in activeSides. This is the opposite case from the check that
        // disables the draw button.
        gameState.value.drawOffer?.takeIf { drawOffered && interactive && !gameState.value.activeSides.contains(it) }?.let {
            KwCard(
                modifier = with(innerPadding) { Modifier.align(Alignment.Center) }.padding(Spacing.screenPadding),
                content = { with(ChessInviteCard(it, gameState, actions)) { Content() } }
            )
        }
        // When phase becomes FINISHED, the overlay waits 500 ms and then fades in over 300 ms, so
        // it is fully shown 800 ms after the change.
        AnimatedVisibility(
            visible = gameState.value.phase == GamePhase.FINISHED,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(tween(durationMillis = 300, delayMillis = 500)),
            exit = fadeOut(),
        ) {
            // A GameAnimatedContent is built on each composition and invoked with the
            // AnimatedVisibilityScope as its argument.
            GameAnimatedContent(gameState, drawOffered,actions,navigation,viewModel,uiEvents)(this)
        }
        // In the ERROR phase a full-size error background covers the screen, and a full-width card
        // is centered on it.
        if (gameState.value.phase == GamePhase.ERROR) {
            Box(modifier = Modifier
                .fillMaxSize()
                .background(AppColors.errorBackground), contentAlignment = Alignment.Center) {
                KwCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(Spacing.screenPadding),
                    content = { CardContentLambda(gameState, actions, uiEvents)(this)}
                )
            }
        }
        // Emitted last, after every overlay, so within the enclosing Box the bubbles are drawn
        // above everything else.
        EmojiBubbleLayer(boardListener)
    }
}
