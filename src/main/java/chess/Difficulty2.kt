package chess

/**
 * Computer strength: the chance of a random move ([randomness]), the search time, a random score
 * offset of up to [scoreNoise] centipawns per root move, and the deepest iteration.
 */
enum class Difficulty2(
    val randomness: Double,
    val timeBudgetMillis: Long,
    val scoreNoise: Int,
    val maxDepth: Int,
) {
    EASY(0.25, 300L, 150, 2),
    MEDIUM(0.05, 700L, 40, 4),
    HARD(0.0, 1500L, 0, 64),
}
