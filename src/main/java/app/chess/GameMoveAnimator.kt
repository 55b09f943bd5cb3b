package app.chess

import androidx.compose.runtime.State
import games.voice.GameController
import games.voice.GameOutcome
import kotlinx.coroutines.delay

/** Reports the move cue once a move was made, then the error cue after a short delay
 *  when a square is in check. */
internal class GameMoveAnimator(
    private val gameController: GameController,
    private val gameState: State<ChessUiState>
) {
    suspend fun run() {
        // moveSeq of 0 means no move has been made yet, so no sound is played at the start.
        if (gameState.value.moveSeq > 0) {
            // A capture plays SNAKE and any other move plays STEP.
            val outcome = if (gameState.value.lastWasCapture) {
                GameOutcome.SNAKE
            } else {
                GameOutcome.STEP
            }
            gameController.report(outcome)
        }
        if (gameState.value.moveSeq > 0 && gameState.value.checkSquare >= 0) {
            // The 150 ms wait plays the check cue after the move cue.
            delay(150)
            gameController.report(GameOutcome.ERROR)
        }
    }
}
