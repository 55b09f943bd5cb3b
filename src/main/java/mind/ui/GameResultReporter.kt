/*
 * Reports a finished duel's outcome to a GameController; outside pass-and-play, winner 0 maps to
 * WIN and any winner other than -1 to LOSE.
 */
package mind.ui

import androidx.compose.runtime.State
import games.voice.GameController
import games.voice.GameOutcome
import kotlinx.coroutines.delay

internal suspend fun GameResultReporter(listener: GameController, gameState: State<MindUiState>) {
    if (gameState.value.phase != DuelPhase.FINISHED) return
    // State is read again after this pause, not before it.
    delay(250)
    // A winner of -1 and pass-and-play both report YOUR_TURN.
    val outcome = when {
        gameState.value.winner == -1 || gameState.value.mode == OpponentMode.PASS_AND_PLAY -> GameOutcome.YOUR_TURN
        gameState.value.winner == 0 -> GameOutcome.WIN
        else -> GameOutcome.LOSE
    }
    listener.report(outcome)
}
