/*
 * Defers a call to one of several composables and casts the untyped argument to the type the
 * chosen target expects. Each branch receives the flag, while changed is forwarded only by kind 1.
 */
package app.ui.game

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import B1.v0_2
import app.quest.streakCelebration
import app.matchsearch.ArenaTitle
import app.home.HomeIntentLambda

class FlaggedComposableWrapper(
    private val kind: Int, // 0 = kwSpinner, 1 = streakCelebration, 2 = ArenaTitle
    private val changed: Int,
    private val flag: Boolean,
    private val arg: Any?
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> KwSpinner(arg as Modifier, flag)
            1 -> streakCelebration(changed, flag, arg as HomeIntentLambda)
            2 -> ArenaTitle(arg as String, flag)
            else -> v0_2.d(flag, arg as Function0<Unit>)
        }
    }
}
