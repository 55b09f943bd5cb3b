package app.game

import com.badlogic.gdx.utils.Timer
import com.zalritec.khelwala.core.game.state.GameStateManager

// LudoGame's callback types and helpers under the names LudoGame gives them (P2 §2F).

/** A callback of the game screen (a dice roll, a pawn picked, a move done, a capture). */
typealias ConfettiOverlayUpdate = () -> Unit

/** A dialog's answer (leave the game, BACK). */
typealias DialogAction = () -> Unit

/** The board is drawn. */
typealias FriendRequest2 = () -> Unit

/** LudoGame's input processor. */
typealias BoardUpdateScope = InputHandler

/** A captured pawn's walk back to its start: the pawn and the grid cells it passes. */
data class KeyFunctionRef(val pawnId: Int, val path: List<Pair<Float, Float>>)

/** The turn timer's, countdown's and settings' button callbacks ([GameActionHandler]). */
fun CollisionEvent(game: LudoGame, kind: Int) = GameActionHandler(kind, game)

/** The settings toggles ([ToggleHandler]). */
fun CoveredEvent(game: LudoGame, kind: Int) = ToggleHandler(kind, game)

/** 0.2 s after a capture shows, the captured pawn starts its walk back along its path to its start. */
class AlphaLayerLambda(
    private val kill: GameStateManager.PendingKill,
    private val game: LudoGame,
) : Timer.Task() {
    override fun run() {
        val state = game.stateManager.getCurrentState()
        val pawn = state.getPawn(kill.killedPawnId) ?: return
        val color = state.getPlayerAtPosition(pawn.playerPosition)?.color?.name ?: kill.killedPawnColor.uppercase()
        val path = com.zalritec.khelwala.core.game.board.BoardConstants.calculateAnimationPathBackend(
            color, kill.toPathIndex, kill.fromPathIndex, kill.killedPawnId % 4,
        ).reversed().map { (x, y) -> x.toFloat() to y.toFloat() }
        if (path.size < 2) {
            game.stateManager.sendPawnToBase(kill.killedPawnId)
            return
        }
        game.pendingBaseProgress = 0f
        game.pendingBaseStep = 0
        game.pendingBaseReturn = KeyFunctionRef(kill.killedPawnId, path)
    }
}

/** Reports what the local player can do now (0 nothing, 1 roll, 2 move a pawn). */
typealias InteractionCallback = (Int) -> Unit
