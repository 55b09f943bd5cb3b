package app.chess

/** Triggers the feedback, then forwards to the callback. */
class SequencedActionLambda(
    val target: ChessFeedback,
    val callback: () -> Unit,
    val kind: Int,
) : () -> Unit {
    /**
     * Feedback fires before the callback for every kind value.
     */
    override fun invoke() {
        if (kind == 0) {
            target.click()
            callback()
        } else {
            target.click()
            callback()
        }
    }
}
