/*
 * Checks the pure rules behind the mind games. These cover Hisaab question evaluation, the Jodo
 * grid check and its uniqueness search, the seeded random pick, and which bot tiers unlock. The
 * Jodo tests build a 3×3 puzzle from one fixed solution, blanking chosen cells and putting their
 * values in the tray. They then check or count the tray arrangements that satisfy every row and
 * column.
 */
package game

import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MindRulesTest {
    @Test
    fun hisaabAnswers() {
        // Division truncates, so 9/4 gives 2. Division by zero and the unknown "%" both give 0.
        assertEquals(listOf(12, 4, 32, 2, 0, 0), listOf(
            Question(8, 4, "+", 1), Question(8, 4, "-", 1), Question(8, 4, "x", 2),
            Question(9, 4, "/", 3), Question(9, 0, "/", 3), Question(9, 4, "%", 3),
        ).map { it.evaluate() })
    }

    // 1 4 5 / 2 3 5 / 3 7 10 with "+" everywhere; its transpose solves the same rules.
    private val solution = listOf(1, 4, 5, 2, 3, 5, 3, 7, 10)
    /**
     * Blanked cells hold 0 in the given grid, and the tray holds the blanked values sorted; the
     * full solution is passed last.
     */
    private fun puzzle(blanks: List<Int>) = Puzzle(
        1, List(3) { "+" }, List(3) { "+" },
        solution.mapIndexed { i, v -> if (i in blanks) 0 else v }, blanks.map { solution[it] }.sorted(), solution,
    )

    @Test
    fun jodoGridIsCheckedRowByRowAndColumnByColumn() {
        val p = puzzle(listOf(1, 5))
        assertEquals(arrayListOf(1, 5), p.freeCellIndices())
        // Tiles sit at blank indices 1 and 5 of the list, holding the solution values 4 and 5
        // there.
        assertTrue(p.fillAndCheck(arrayListOf(0, 4, 0, 0, 0, 5)))
        // Swapped tiles break row 0; a missing tile never passes.
        assertFalse(p.fillAndCheck(arrayListOf(0, 5, 0, 0, 0, 4)))
        assertFalse(p.fillAndCheck(arrayListOf(0, 4)))
        // Results must be whole and within 1..999.
        assertEquals(listOf(-1, -1, -1, 5, 999), listOf(
            Operators.applyOp(7, 2, "/"), Operators.applyOp(3, 5, "-"), Operators.applyOp(30, 40, "x"),
            Operators.applyOp(10, 2, "/"), Operators.applyOp(27, 37, "x"),
        ))
    }

    private fun countSolutions(p: Puzzle): Int {
        // searchPermutations adds to this counter for each arrangement that passes, so its final
        // value is the solution count.
        val count = Ref.IntRef()
        val blanks = p.freeCellIndices()
        // A copy of given is passed, so filling cells during the search leaves the puzzle's own
        // grid unchanged. There is one used flag per tray tile, and the search starts at depth 0.
        Operators.searchPermutations(count, blanks, p, ArrayList(p.given), p.tray, BooleanArray(p.tray.size), 0)
        return count.element
    }

    @Test
    fun uniquenessSearchTellsUniqueFromAmbiguousAndTheRngIsSplitMix64() {
        assertEquals(1, countSolutions(puzzle(listOf(1, 5))))
        // Every cell off the diagonal blank: the grid and its transpose both fit.
        assertEquals(2, countSolutions(puzzle(listOf(1, 2, 3, 5, 6, 7))))

        // SplitMix64 from seed 0 gives 0xE220A8397B1DCDAF first, which is 3 mod 4.
        val rng = ConfettiOverlayUpdate(0L)
        assertEquals("/", Operators.pickRandom(Operators.OPERATORS.getValue(3), rng))
        // The state has moved exactly one step from seed 0, so pickRandom drew once.
        assertEquals(0x9E3779B97F4A7C15uL.toLong(), rng.state)
    }

    @Test
    fun botTiersUnlockFromTheTierBelow() {
        // In entry order the tiers hold 4, 4, 4 and 2 bots.
        assertEquals(listOf(4, 4, 4, 2), Difficulty2.entries.map { BotRoster.botsByTier(it).size })
        // AMATEUR is open with nothing beaten. Each higher tier needs the tier just below it, and
        // a tier further down does not count.
        assertTrue(BotRoster.isTierUnlocked(Difficulty2.AMATEUR, emptySet()))
        assertFalse(BotRoster.isTierUnlocked(Difficulty2.EXPERT, setOf(Difficulty2.NOVICE)))
        assertTrue(BotRoster.isTierUnlocked(Difficulty2.EXPERT, setOf(Difficulty2.AMATEUR)))
        assertFalse(BotRoster.isTierUnlocked(Difficulty2.MASTER, setOf(Difficulty2.AMATEUR)))
        assertTrue(BotRoster.isTierUnlocked(Difficulty2.MASTER, setOf(Difficulty2.EXPERT)))
    }
}
