/*
 * Three-by-three puzzle stored row-major in nine cells, with 0 marking a blank; every row and
 * column must read a op b = c.
 */
package game

data class Puzzle(
    val level: Int,
    val rowOps: List<String>,
    val colOps: List<String>,
    val given: List<Int>,
    val tray: List<Int>,
    val solution: List<Int>? = null
) {
    fun freeCellIndices(): ArrayList<Int> {
        val out = ArrayList<Int>()
        for (i in given.indices) if (given[i] == 0) {
            out.add(i)
        }
        return out
    }

    fun checkSolution(g: ArrayList<Int>): Boolean {
        for (i in 0..2) {
            // Row i uses cells 3i, 3i+1 and 3i+2; column i uses cells i, i+3 and i+6.
            if (Operators.applyOp(g[i * 3], g[i * 3 + 1], rowOps[i]) != g[i * 3 + 2]) return false
            if (Operators.applyOp(g[i], g[i + 3], colOps[i]) != g[i + 6]) return false
        }
        return true
    }

    fun fillAndCheck(current: ArrayList<Int>): Boolean {
        // A blank takes the value from current at the same index, or 0 if current is too short, so
        // any gap fails the check below.
        val full = given.mapIndexedTo(ArrayList<Int>(given.size)) { i, v ->
            if (v != 0) v else {
                if (i >= 0 && i <= current.lastIndex) current[i] else 0
            }
        }
        if (full.contains(0)) return false
        return checkSolution(full)
    }
}
