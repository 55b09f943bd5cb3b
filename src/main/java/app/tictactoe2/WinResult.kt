/*
 * Records the winning mark and the three board indexes that form its line.
 */
package app.tictactoe2

data class WinResult(val mark: Mark, val line: List<Int>) : GameResult {
    override fun toString(): String {
        return "Win(mark=$mark, line=$line)"
    }
}
