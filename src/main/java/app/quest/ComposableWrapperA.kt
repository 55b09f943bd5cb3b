/*
 * Renders one of two animated composables chosen by kind: 0 draws freezeShield, any other value
 * draws Chest, each receiving the same active flag, pulse scale and modifier.
 */
package app.quest

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Composable wrapper A
internal class ComposableWrapperA(
    private val kind: Int,
    private val active: Boolean,
    private val pulseScale: Float,
    private val m: Modifier,
) {
    @Composable
    operator fun invoke() {
        when (kind) { 0 -> freezeShield(active = active, pulseScale = pulseScale, modifier = m) else -> Chest(active = active, pulseScale = pulseScale, modifier = m) }
    }
}
