package game

import kotlin.jvm.internal.Ref

/**
 * A number in 0 until [bound], by the same SplitMix64 step as Operators.pickRandom, so that one generator state
 * drives a session's operators and numbers alike.
 */
fun ConfettiOverlayUpdate.nextInt(bound: Int): Int {
    val next = state + -7046029254386353131L
    state = next
    val mixed1 = (next xor (next ushr 30)) * -4658895280553007687L
    val mixed2 = (mixed1 xor (mixed1 ushr 27)) * -7723592293110705685L
    return java.lang.Long.remainderUnsigned(mixed2 xor (mixed2 ushr 31), bound.toLong()).toInt()
}

/** A number in [min]..[max]. */
private fun ConfettiOverlayUpdate.between(min: Int, max: Int) = min + nextInt(max - min + 1)

/**
 * HISAAB: [count] questions, the tier rising every ten up to [maxTier] (an Operators level, 1 to 3). Each takes an
 * operator of its tier's level and operands in the level's range, and its answer, by Operators.applyOp, lies in
 * 1..999 and divides exactly, so that the keypad can type it.
 */
fun generateQuestions(rng: ConfettiOverlayUpdate, maxTier: Int, count: Int = 30): List<Question> = List(count) { i ->
    val tier = (1 + i / 10).coerceAtMost(maxTier.coerceIn(1, 3))
    val level = Operators.OPERATORS.getValue(tier)
    var question: Question
    do {
        val op = Operators.pickRandom(level, rng)
        var a = rng.between(level.minValue, level.maxValue)
        val b = rng.between(level.minValue, level.maxValue)
        // A quotient is asked as a product turned round: a = b × k.
        if (op == "/") a *= b
        question = Question(a, b, op, tier)
    } while (Operators.applyOp(a, b, op) == -1)
    question
}

/**
 * JODO: a 3×3 puzzle of [level] (1 to 3) with exactly one solution. The four corner-top-left numbers are drawn from
 * the level's range with an operator a row and a column, the rest follows from them (op(a, b) = c, results in
 * 1..999); the level's number of cells is then blanked and handed to the tray, sorted, and the puzzle is kept once
 * Operators.searchPermutations finds no second way to fill it.
 */
fun generatePuzzle(level: Int, rng: ConfettiOverlayUpdate): Puzzle {
    val settings = Operators.OPERATORS.getValue(level.coerceIn(1, 3))
    while (true) {
        val rowOps = List(3) { Operators.pickRandom(settings, rng) }
        val colOps = List(3) { Operators.pickRandom(settings, rng) }
        val g = IntArray(9)
        for (i in intArrayOf(0, 1, 3, 4)) g[i] = rng.between(settings.minValue, settings.maxValue)
        g[2] = Operators.applyOp(g[0], g[1], rowOps[0])
        g[5] = Operators.applyOp(g[3], g[4], rowOps[1])
        g[6] = Operators.applyOp(g[0], g[3], colOps[0])
        g[7] = Operators.applyOp(g[1], g[4], colOps[1])
        if (g.any { it == -1 }) continue
        g[8] = Operators.applyOp(g[6], g[7], rowOps[2])
        if (g[8] == -1 || Operators.applyOp(g[2], g[5], colOps[2]) != g[8]) continue
        val blanks = (0 until 9).toMutableList()
        while (blanks.size > settings.blanks) blanks.removeAt(rng.nextInt(blanks.size))
        val given = List(9) { if (it in blanks) 0 else g[it] }
        val puzzle = Puzzle(level, rowOps, colOps, given, blanks.map { g[it] }.sorted(), g.toList())
        val solutions = Ref.IntRef()
        Operators.searchPermutations(
            solutions, ArrayList(blanks), puzzle, ArrayList(given), puzzle.tray, BooleanArray(puzzle.tray.size), 0,
        )
        if (solutions.element == 1) return puzzle
    }
}

/**
 * YAAD: round [level] (its [attempt]): a grid of 3, 4 or 5 cells a side as the level grows, level + 2 cells to
 * remember (at most all but one), shown for a second plus 300 ms a cell.
 */
fun generateRound(level: Int, attempt: Int, rng: ConfettiOverlayUpdate): Round {
    val side = when {
        level <= 2 -> 3
        level <= 5 -> 4
        else -> 5
    }
    val count = (level + 2).coerceAtMost(side * side - 1)
    val cells = (0 until side * side).toMutableList()
    val targets = List(count) { cells.removeAt(rng.nextInt(cells.size)) }.sorted()
    return Round(level, attempt, side, targets, 1000 + 300 * count)
}
