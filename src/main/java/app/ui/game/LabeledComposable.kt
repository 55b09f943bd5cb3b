/*
 * Captures GameChip's arguments so the call can be replayed later by invoking the instance with no
 * arguments. Each invocation calls GameChip exactly once with the stored values.
 */
package app.ui.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/**
 * Holds all arguments for GameChip. The forwarded changed flags always have bit 0 set.
 */
class LabeledComposable(
    private val label: String,
    private val modifier: Modifier,
    private val tint: Long,
    private val contentColor: Long,
    private val onClick: () -> Unit,
    private val changed: Int,
    private val unused: Int,
) {
    @Composable
    operator fun invoke() {
        GameChip(
            label,
            modifier,
            tint,
            contentColor,
            onClick,
            updateChangedFlags(changed or 1),
            unused,
        )
    }
}
