/*
 * Captures the arguments for either GameBackground or ResultSeat and replays that call when
 * invoked. The two untyped fields are reused: state holds the Shape or the seat, and content holds
 * the composable lambda or the name. Each public constructor fixes the variant, so those casts
 * match what that constructor stored.
 */
package app.ui.game

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import mind.ui.MindSeat
import mind.ui.ResultSeat

class ComposableWrapper private constructor(
    private val variant: Int,
    private val modifier: Modifier,
    private val selected: Boolean,
    private val changed: Int,
    private val unused: Int,
    private val state: Any,
    private val content: Any,
) {
    constructor(
        modifier: Modifier,
        selected: Boolean,
        shape: Shape,
        content: @Composable BoxScope.() -> Unit,
        changed: Int,
        unused: Int,
    ) : this(0, modifier, selected, changed, unused, shape, content)

    /**
     * Variant 1 falls through to the else branch, so any non-zero variant renders ResultSeat.
     */
    constructor(
        seat: MindSeat,
        name: String,
        modifier: Modifier,
        selected: Boolean,
        changed: Int,
        unused: Int,
    ) : this(1, modifier, selected, changed, unused, seat, name)

    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> GameBackground(
                modifier,
                selected,
                state as Shape,
                content as @Composable BoxScope.() -> Unit,
                updateChangedFlags(changed or 1),
                unused,
            )

            else -> ResultSeat(
                state as MindSeat,
                content as String,
                modifier,
                selected,
                updateChangedFlags(changed or 1),
                unused,
            )
        }
    }
}
