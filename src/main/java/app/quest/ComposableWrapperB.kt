/*
 * Holds the parameters for a streak flame and, when invoked during composition, renders
 * streakFlame with the stored size, frozen flag, modifier and three phase flags; both branches of
 * the kind switch pass identical arguments.
 */
package app.quest

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Composable wrapper B
internal class ComposableWrapperB(
    private val kind: Int,
    private val size: Float,
    private val frozen: Boolean,
    private val m: Modifier,
    private val phase0: Boolean,
    private val phase1: Boolean,
    private val phase2: Boolean,
) {
    @Composable
    operator fun invoke() {
        when (kind) { 0 -> streakFlame(size = size, frozen = frozen, modifier = m, phase0 = phase0, phase1 = phase1, phase2 = phase2)
            else -> streakFlame(size = size, frozen = frozen, modifier = m, phase0 = phase0, phase1 = phase1, phase2 = phase2)
        }
    }
}
