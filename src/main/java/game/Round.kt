/*
 * Immutable record of one round's level, attempt, grid, cells and display time in milliseconds.
 */
package game

data class Round(
        val level: Int,
        val attempt: Int,
        val grid: Int,
        val cells: List<Int>,
        val showMs: Int
)
