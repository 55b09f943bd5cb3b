package app.ui.game

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.hud.ScoreBox
import app.ui.hud.TimerPill
import app.ui.status.StatusBadge

/**
 * Calls one of several composables again with the arguments captured at
 * construction time; [kind] picks which one.
 */
class ComposableUpdateLambda(
    /** `Boolean` argument passed to the composable. */
    private val flag: Boolean,
    /** Discriminator picking which composable body to emit when invoked. */
    private val kind: Int,
    /** Reference-typed argument: a [BoxScope], [Modifier], `String` or `Int?`,
     *  cast according to [kind]. */
    private val arg: Any?
) : @Composable () -> Unit {

    /**
     * This constructor fixes kind 1, so arg is always the Modifier for StatusBadge. Its parameter
     * order differs from the primary constructor.
     */
    constructor(modifier: Modifier, dimmed: Boolean) : this(dimmed, 1, modifier)

    @Composable
    override fun invoke() {
        // arg must match kind, or the cast throws. Any kind other than 0, 1 or 2 falls to
        // TimerPill, where a null arg is allowed.
        when (kind) {
            0 -> (arg as BoxScope).ToggleOverlay(flag)
            1 -> StatusBadge(
                flag,
                arg as Modifier
            )
            2 -> ScoreBox(
                arg as String,
                flag
            )
            else -> TimerPill(
                arg as Int?,
                flag
            )
        }
    }
}
