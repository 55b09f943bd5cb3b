/*
 * Arithmetic helpers for a three-by-three operator puzzle: operator sets for levels 1 to 3, an
 * operation that rejects inexact division and results outside 1 to 999, display symbols, a
 * solution counter that stops at two, and a SplitMix64-based random operator pick.
 */
package game

import kotlin.jvm.internal.Ref

object Operators {
    val OPERATORS = mapOf(
        1 to DiceVisualState(
            listOf("+", "-"),
            4,
            1,
            20
        ),
        2 to DiceVisualState(
            listOf("+", "-", "x"),
            5,
            1,
            15
        ),
        3 to DiceVisualState(
            listOf("+", "-", "x", "/"),
            6,
            2,
            12
        )
    )

    /**
     * Every invalid case returns -1: 7 / 2 fails because 7 % 2 is 1, 2 - 5 gives -3, and 40 x 30
     * gives 1200, which is too large.
     */
    fun applyOp(left: Int, right: Int, op: String): Int {
        val result: Int = when (op) {
            "+" -> left + right
            "-" -> left - right
            "x" -> left * right
            "/" -> {
                if (right == 0) return -1
                if (left % right != 0) return -1
                left / right
            }
            else -> return -1
        }
        if (result < 1 || result >= 1000) return -1
        return result
    }

    fun symbolFor(op: String): String = when (op) {
        "x" -> "×"
        "/" -> "÷"
        "-" -> "−"
        else -> "+"
    }

    /**
     * Backtracks through distinct pool entries for each blank and counts the filled grids that
     * pass checkSolution, stopping at two, which is enough to tell a unique solution from several.
     */
    fun searchPermutations(
        count: Ref.IntRef,
        blanks: ArrayList<Int>,
        puzzle: Puzzle,
        grid: ArrayList<Int>,
        pool: List<Int>,
        used: BooleanArray,
        idx: Int
    ) {
        if (count.element >= 2) return
        if (idx == blanks.size) {
            if (puzzle.checkSolution(grid)) count.element++
            return
        }
        for (i in pool.indices) {
            if (used[i]) continue
            // Skips a value equal to the previous unused entry, so repeated pool values are tried
            // once per position; this relies on equal values being adjacent in pool.
            if (i > 0 && pool[i - 1] == pool[i] && !used[i - 1]) continue
            used[i] = true
            grid[blanks[idx]] = pool[i]
            searchPermutations(count, blanks, puzzle, grid, pool, used, idx + 1)
            used[i] = false
        }
        // Resets the cell to 0 on the way back up, leaving grid as it was before the call.
        grid[blanks[idx]] = 0
    }

    fun pickRandom(dice: DiceVisualState, rng: ConfettiOverlayUpdate): String {
        val options = dice.symbols
        val size = options.size
        // SplitMix64 step
        val state = rng.state + -7046029254386353131L
        rng.state = state
        val mixed1 = (state xor (state ushr 30)) * -4658895280553007687L
        val mixed2 = (mixed1 xor (mixed1 ushr 27)) * -7723592293110705685L
        // remainderUnsigned maps the mixed 64-bit output into 0 until size; an empty symbol list
        // makes it throw ArithmeticException.
        return options[java.lang.Long.remainderUnsigned(mixed2 xor (mixed2 ushr 31), size.toLong()).toInt()]
    }
}
