package mind.ui


/** Resets the duel, then runs the navigation action. */
internal class ActionRunner(
    private val first: DuelController,
    private val second: NavAction,
    val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            // Both kinds reset before navigating, so kind does not change behaviour.
            0 -> { first.onReset(); second.invoke() }
            else -> { first.onReset(); second.invoke() }
        }
    }
}
