package app.chess

import androidx.compose.runtime.State
import games.voice.GameController
import games.voice.GameOutcome
import kotlinx.coroutines.delay

/** Once the game is finished, reports a win, a loss or no winner after a short delay. */
internal class GameResultEvaluator(
    private val gameController: GameController,
    private val gameState: State<ChessUiState>
) {
    suspend fun run() {
        if (gameState.value.phase != GamePhase2.FINISHED) return
        delay(300)
        val winner = gameState.value.winner
        // No winner, such as a draw, is reported as YOUR_TURN.
        val outcome = if (winner == null) {
            GameOutcome.YOUR_TURN
        } else if (gameState.value.mode == GameMode2.PASS_AND_PLAY || winner in gameState.value.activeSides) {
            GameOutcome.WIN
        } else {
            GameOutcome.LOSE
        }
        gameController.report(outcome)
    }
}
