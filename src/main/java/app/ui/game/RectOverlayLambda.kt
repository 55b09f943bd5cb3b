/*
 * Calls reactionBubble again with the captured parameters whenever Compose restarts that group.
 * The stored changed flags pass through updateChangedFlags with their lowest bit forced on.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.game

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.geometry.Rect
import kotlin.jvm.internal.Lambda

class RectOverlayLambda(
    val stateHolder: ConfettiEffectRunner,
    val bounds: Rect,
    val anchor: Long,
    val size: Long,
    val enabled: Boolean,
    val content: () -> Unit,
    val changedFlags: Int
) : Lambda<Unit>(2), (Composer, Int) -> Unit {
    /**
     * The incoming changed value is ignored, and the captured flags are reused instead.
     */
    override fun invoke(composer: Composer, changed: Int) {
        reactionBubble(
            stateHolder = stateHolder,
            bounds = bounds,
            anchor = anchor,
            size = size,
            enabled = enabled,
            content = content,
            composer = composer,
            changed = updateChangedFlags(changedFlags or 0x1)
        )
    }
}
