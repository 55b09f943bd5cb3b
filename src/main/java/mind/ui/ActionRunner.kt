package mind.ui

import app.navigation.NavAction

/** Resets the duel, then runs the navigation action. */
private class ActionRunner(
    private val first: DuelController,
    private val second: NavAction,
    val kind: Int,
) : kotlin.jvm.functions.Function0<kotlin.Unit> {

    override fun invoke() {
        when (kind) {
            // Both kinds reset before navigating, so kind does not change behaviour.
            0 -> { first.onReset(); second.invoke() }
            else -> { first.onReset(); second.invoke() }
        }
    }
}
