package app.nav.transition

import B1.ActivityHelper
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import m0.NavBackStackEntry

/**
 * Enter ([kind] 0) or exit transition for a navigation change. The first transition
 * declared along the destination's hierarchy wins; otherwise the matching fallback
 * lambda is used. The flag on [owner] selects which set of transitions applies.
 */
internal class TransitionLambda(
    private val owner: KhelNavHost,
    private val altTransition: (AnimatedContentTransitionScope<*>) -> Any?,
    private val defaultTransition: (AnimatedContentTransitionScope<*>) -> Any?,
    private val kind: Int,
) : Function1<AnimatedContentTransitionScope<*>, Any?> {
    /**
     * targetState and initialState are cast without checks, so any entry that is not a
     * NavBackStackEntry with a ComposeDestination throws ClassCastException.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<*>): Any? {
        // Only kind 0 is an enter transition and reads the incoming entry; every other kind is
        // treated as exit.
        if (kind == 0) {
            val destination = (scope.targetState as NavBackStackEntry).destination as ComposeDestination
            // Flag ON: alternative enter transitions with [altTransition] as fallback.
            return if (owner.alternativeTransitions.value as Boolean) {
                // Entries that are not ComposeDestination are skipped, and a declared lambda that
                // returns null also falls through to the next entry.
                ActivityHelper.hierarchy(destination).firstNotNullOfOrNull {
                    if (it is ComposeDestination) it.enterTransition?.invoke(scope) as EnterTransition? else null
                } ?: altTransition(scope) as EnterTransition?
            } else {
                ActivityHelper.hierarchy(destination).firstNotNullOfOrNull {
                    if (it is ComposeDestination) it.enterFallback?.invoke(scope) as EnterTransition? else null
                } ?: defaultTransition(scope) as EnterTransition?
            }
        }
        // Exit transitions are resolved from the entry being left, not the one being shown.
        val destination = (scope.initialState as NavBackStackEntry).destination as ComposeDestination
        // Flag ON: alternative exit transitions with [altTransition] as fallback.
        return if (owner.alternativeTransitions.value as Boolean) {
            ActivityHelper.hierarchy(destination).firstNotNullOfOrNull {
                if (it is ComposeDestination) it.exitTransition?.invoke(scope) as ExitTransition? else null
            } ?: altTransition(scope) as ExitTransition?
        } else {
            ActivityHelper.hierarchy(destination).firstNotNullOfOrNull {
                if (it is ComposeDestination) it.exitFallback?.invoke(scope) as ExitTransition? else null
            } ?: defaultTransition(scope) as ExitTransition?
        }
    }
}
