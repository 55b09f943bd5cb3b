/*
 * Renders a WinRateRing from the stored fraction and stroke width. The enabled flag becomes the
 * ring's animate switch.
 */
package feature.history.ui

import androidx.compose.runtime.Composable

private class RatioIndicatorRenderer(
    private val fraction: Float,
    private val strokeWidth: Float,
    private val enabled: Boolean,
) : Function0<Unit> {
    @Composable
    override fun invoke() {
        WinRateRing(
            winRatePercent = fraction,
            animate = enabled,
            strokeWidth = strokeWidth,
        )
    }
}
