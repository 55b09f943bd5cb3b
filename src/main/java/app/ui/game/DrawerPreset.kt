/*
 * Provides two stateless draw callbacks, available only as the two shared companion instances,
 * because the constructor is private. The shadow preset fills the card shape's outline in the
 * shadow colour, moved down by the shadow offset. The dots preset paints a rounded square with
 * five dots.
 */
package app.ui.game

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.AppShapes

class DrawerPreset private constructor(private val kind: Int) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        when (kind) {
            0 -> {
                // The outline is rebuilt for the current size on each call, so the shadow follows
                // the card's measured bounds.
                val outline = AppShapes.cardShape.createOutline(
                    scope.size,
                    scope.layoutDirection,
                    scope,
                )
                // The dp offset needs the scope's density to convert to pixels, hence with(scope).
                val shift = with(scope) { Dimens.shadowOffset.toPx() }
                scope.translate(top = shift) {
                    drawOutline(
                        outline = outline,
                        color = AppColors.cardShadow,
                    )
                }
            }

            else -> {
                // The square is drawn from the top-left corner and is not centred on the longer
                // axis. For side 100: corner radius 27, dot radius 9, and dot centres at (27,27),
                // (73,27), (50,50), (27,73) and (73,73).
                val size = scope.size.minDimension
                val roundness = size * 0.27f
                scope.drawRoundRect(
                    color = AppColors.logoBackground,
                    size = Size(size, size),
                    cornerRadius = CornerRadius(roundness),
                )
                val dot = AppColors.logoDot
                val radius = 0.09f * size
                val low = size * 0.27f
                val mid = size * 0.5f
                val high = size * 0.73f
                // The four corner dots and the centre dot form an X pattern.
                listOf(
                    Offset(low, low),
                    Offset(high, low),
                    Offset(mid, mid),
                    Offset(low, high),
                    Offset(high, high),
                ).forEach { spot ->
                    scope.drawCircle(
                        color = dot,
                        radius = radius,
                        center = spot,
                    )
                }
            }
        }
    }

    companion object {
        val shadowDrawer = DrawerPreset(0)
        val dotsDrawer = DrawerPreset(1)
    }
}
