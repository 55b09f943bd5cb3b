/*
 * Holds fixed ChessUiState reducers shared through companion constants: a pass-through, finishing
 * with a decisive result, finishing as a draw, and a reset of the draw flag.
 */
package app.chess

class GameStateLambda(
    private val kind: Int
) : (ChessUiState) -> ChessUiState {
    override fun invoke(p1: ChessUiState): ChessUiState = when (kind) {
        0 -> p1
        1 -> p1.copy(
            phase = GamePhase2.FINISHED,
            resultIsDraw = false
        )
        2 -> p1.copy(
            phase = GamePhase2.FINISHED,
            resultIsDraw = true
        )
        else -> p1.copy(
            resultIsDraw = false
        )
    }

    companion object {
        val IDENTITY: (ChessUiState) -> ChessUiState =
            GameStateLambda(0)

        val FINISH_RESULT: (ChessUiState) -> ChessUiState =
            GameStateLambda(1)

        val FINISH_DRAW: (ChessUiState) -> ChessUiState =
            GameStateLambda(2)

        /**
         * Only resultIsDraw is cleared here; the phase and every other field are kept as they
         * were.
         */
        val RESET_STATE: (ChessUiState) -> ChessUiState =
            GameStateLambda(3)
    }
}
