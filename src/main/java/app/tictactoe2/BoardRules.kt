/*
 * Scores a nine-cell board stored row by row, with indexes 0 to 2 as the top row, against the
 * eight lines that make three in a row.
 */
package app.tictactoe2

object BoardRules {
    val winningLines: List<List<Int>> = listOf(
        listOf(0, 1, 2), listOf(3, 4, 5), listOf(6, 7, 8), // rows
        listOf(0, 3, 6), listOf(1, 4, 7), listOf(2, 5, 8), // columns
        listOf(0, 4, 8), listOf(2, 4, 6), // diagonals
    )

    /**
     * Returns the indexes of null cells in ascending order.
     */
    fun availableCells(board: List<Mark?>): ArrayList<Int> =
        board.indices.filterTo(ArrayList()) { board[it] == null }

    fun evaluate(board: List<Mark?>): GameResult {
        for (line in winningLines) {
            val mark = board[line[0]]
            if (mark != null && mark == board[line[1]] && mark == board[line[2]]) {
                return WinResult(mark = mark, line = line)
            }
        }
        // Lines are tried in listed order, so the first match decides; with no winner, any empty
        // cell means play continues and a full board is a draw.
        return if (board.any { it == null }) InProgress else Draw
    }
}
