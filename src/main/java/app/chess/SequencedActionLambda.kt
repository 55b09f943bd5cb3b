package app.chess

/** Closes the session (onStart), then forwards to the callback (say, leaving the game). */
class SequencedActionLambda(
    val target: ChessFeedback,
    val callback: () -> Unit,
    val kind: Int,
) : () -> Unit {
    /**
     * The session closes before the callback for every kind value.
     */
    override fun invoke() {
        if (kind == 0) {
            target.onStart()
            callback()
        } else {
            target.onStart()
            callback()
        }
    }
}
