/*
 * Chooses one of four composables by kind and casts the untyped state, content and argument values
 * to the types that composable expects. The order in which flags and the casted values are passed
 * differs per branch. A kind whose values don't match those types fails with a ClassCastException
 * at the cast.
 */
package app.difficulty

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.home.streak.StreakViewModel
import app.gameactions.GameCardAction
import app.streak.StreakPanel
import app.streakdata.StreakEntry
import app.widgetactions.WidgetAction
import app.widgets.StatefulContainer
import app.widgets.WidgetSection
import app.widgets.WidgetState
import app.widgetstyle.WidgetStyle

@Suppress("UNCHECKED_CAST")
@Composable
fun DeferredComposable(
    kind: Int,
    state: Any?,
    flags: Int,
    content: Any?,
    argument: Any?
) {
    // Only 0, 1 and 2 are matched explicitly, so every other kind, negative ones included, falls
    // through to StatefulContainer.
    when (kind) {
        0 -> GameCard(state as GameType, flags, content as GameCardAction, argument as Modifier)
        1 -> StreakPanel(state as StreakEntry, content as StreakEntry, flags, argument as StreakViewModel)
        2 -> WidgetSection(state as WidgetState, flags, content as WidgetAction, argument as WidgetStyle)
        else -> StatefulContainer(argument as Modifier, state as State<*>, content as @Composable (Any?) -> Unit)
    }
}
