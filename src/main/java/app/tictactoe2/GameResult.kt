package app.tictactoe2

/** What BoardRules.evaluate reports for a board: a WinResult, InProgress or Draw. */
sealed interface GameResult

/** At least one cell is empty and no line is complete. */
object InProgress : GameResult {
    override fun toString(): String = "InProgress"
}

/** The board is full and no line is complete. */
object Draw : GameResult {
    override fun toString(): String = "Draw"
}
