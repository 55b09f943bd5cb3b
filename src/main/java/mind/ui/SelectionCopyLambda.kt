package mind.ui

/**
 * Sets the seat's score to [index]. When [index] equals [selected] the seat is marked done
 * with [marker] as doneMs; otherwise done is cleared and doneMs is 0.
 */
private class SelectionCopyLambda(
    private val index: Int,
    private val selected: Int,
    private val marker: Long,
) : Function1<MindSeat, MindSeat> {

    override fun invoke(p1: MindSeat): MindSeat {
        // Score becomes the index itself, and any earlier done state is replaced either way.
        val done = index == selected
        return p1.copy(
            score = index,
            done = done,
            doneMs = if (done) marker else 0L,
        )
    }
}
