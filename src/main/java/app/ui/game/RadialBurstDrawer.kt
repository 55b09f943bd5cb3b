package app.ui.game

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.rotate
import kotlin.math.cos
import kotlin.math.sin
import app.ui.theme.AppColors
import app.ui.theme.HubBrushes

/**
 * Расходящиеся лучи из точки 0.72/0.18: 16 сегментов по полному кругу,
 * веером от точки свечения к затухающей кромке.
 */
class RadialBurstDrawer(
    private val animatable: Animatable<Float, AnimationVector1D>,
) : (CacheDrawScope) -> DrawResult {
    /**
     * The geometry and brushes are built in the cache scope, so they are rebuilt only when the
     * cache is invalidated, for example when the size changes. Each frame only rotates the
     * finished path.
     */
    override fun invoke(cds: CacheDrawScope): DrawResult {
        val origin = Offset(cds.size.width * 0.72f, cds.size.height * 0.18f)
        // Making the rays 1.5 times the longer edge keeps their tips outside the bounds from any
        // origin inside them, so no ray end is visible.
        val fan = cds.size.maxDimension * 1.5f
        val rays = Path()
        val sectors = 16
        val spread = Math.PI / sectors
        // With 16 sectors, spread is π/16 and gap is about 0.082 rad (roughly 4.7°). Each ray is
        // therefore about 9.4° wide, against a 22.5° step between ray centres.
        val gap = (spread / 2.4).toFloat()
        val sweep = Math.PI * 2
        repeat(sectors) { index ->
            val angle = (index * sweep / sectors).toFloat()
            // Each sector becomes its own closed triangle with its apex at the origin.
            rays.moveTo(origin.x, origin.y)
            rays.lineTo(
                origin.x + cos(angle - gap) * fan,
                origin.y + sin(angle - gap) * fan,
            )
            rays.lineTo(
                origin.x + cos(angle + gap) * fan,
                origin.y + sin(angle + gap) * fan,
            )
            rays.close()
        }
        // The gradient radius equals the longer edge, so the parts of the rays beyond it are
        // painted in the last colour.
        val fade = Brush.radialGradient(
            colors = listOf(AppColors.burstCore, AppColors.burstMid, AppColors.burstFade),
            center = origin,
            radius = cds.size.maxDimension,
        )
        val bloom = Brush.radialGradient(
            colors = listOf(AppColors.glow, AppColors.burstFade),
            center = origin,
            radius = cds.size.minDimension * 0.8f,
        )
        return cds.onDrawBehind {
            // The bloom fills the whole area first, so the rays are painted over it.
            drawRect(brush = bloom)
            // The animatable value is read only inside the draw lambda, so animating it redraws
            // without rebuilding the cached path and brushes. The value is used as degrees around
            // the origin.
            rotate(degrees = animatable.value, pivot = origin) {
                drawPath(path = rays, brush = fade)
            }
        }
    }
}
