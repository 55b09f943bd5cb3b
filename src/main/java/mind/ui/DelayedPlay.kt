package mind.ui

/**
 * Runs the play loop of this session against its opponent.
 */
class DelayedPlay(
    private val model: ComputerGameSession,
    private val delayMs: Long
) {

    suspend fun run() {
        // The opponent profile seeds the loop, and delayMs paces it.
        val seedValue = model.opponentProfile
        model.playLoop(seedValue, delayMs)
    }
}
