/*
 * Paints a bell figure into a DrawScope, with every coordinate a fraction of the scope's width and
 * height so it scales to any size. The body and its outline are drawn first. An upper piece with
 * two stripes is then drawn inside a save/rotate/restore block, so only that piece tilts. The body
 * stripes, plate and dot are drawn last, without rotation. When glow is true, the same call adds a
 * halo, lifts and tilts the upper piece, and adds three highlight dots.
 */
package app.quest

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import app.ui.theme.AppColors

/**
 * Runs as a plain draw lambda; the glow flag, fixed at construction, selects the resting or lit
 * look.
 */
class BellIllustration(private val glow: Boolean) : Function1<DrawScope, Unit> {
    override fun invoke(scope: DrawScope) {
        val w = scope.size.width
        val h = scope.size.height
        val line = Stroke(w * 0.035f)
        val bellTop = h * 0.45f

        if (glow) scope.drawCircle(
            Brush.radialGradient(
                listOf(
                    AppColors.accent.copy(alpha = 0.7f), AppColors.glowEdge
                ), center = Offset(w / 2, bellTop), radius = w * 0.55f
            ), radius = w * 0.55f, center = Offset(w / 2, bellTop)
        )
        val clapperLen = h * 0.32f
        // The fill is drawn first and the same rectangle again with the Stroke style, so the
        // outline sits on top of the fill.
        scope.drawRoundRect(
            color = AppColors.bodyFill,
            topLeft = Offset(w * 0.08f, bellTop),
            size = Size(w * 0.84f, h * 0.5f),
            cornerRadius = CornerRadius(w * 0.06f)
        )
        scope.drawRoundRect(
            color = AppColors.ink,
            topLeft = Offset(w * 0.08f, bellTop),
            size = Size(w * 0.84f, h * 0.5f),
            cornerRadius = CornerRadius(w * 0.06f),
            style = line
        )

        // With h = 100 the upper piece is 32 tall. At rest its top is at 13, so it ends at 45 and
        // meets the body. With glow its top moves to 1, leaving a 12-unit gap above the body.
        val clapperTop = if (glow) bellTop - clapperLen - h * 0.12f else bellTop - clapperLen
        // The rotation is about the point at 10% of the width on the body's top edge.
        val tilt = if (glow) -14f else 0f
        val pivotX = w * 0.1f
        // The size is saved here and written back after restore, so the draw context is left as it
        // was found.
        val cw = scope.drawContext.size
        scope.drawContext.canvas.save()
        scope.drawContext.transform.rotate(
            tilt, Offset(pivotX, bellTop)
        )

        scope.drawRoundRect(
            color = AppColors.topFill,
            topLeft = Offset(w * 0.06f, clapperTop),
            size = Size(w * 0.88f, clapperLen),
            cornerRadius = CornerRadius(w * 0.14f, w * 0.14f)
        )
        scope.drawRoundRect(
            AppColors.ink,
            topLeft = Offset(w * 0.06f, clapperTop),
            size = Size(w * 0.88f, clapperLen),
            cornerRadius = CornerRadius(w * 0.14f, w * 0.14f),
            style = line
        )
        // pivotX doubles as the stripe width, 10% of w. These stripes are inside the rotated
        // block, so they tilt with the upper piece.
        scope.drawRect(
            AppColors.accent,
            topLeft = Offset(w * 0.2f, clapperTop),
            size = Size(pivotX, clapperLen)
        )
        scope.drawRect(
            AppColors.accent,
            topLeft = Offset(w * 0.7f, clapperTop),
            size = Size(pivotX, clapperLen)
        )
        scope.drawContext.canvas.restore()
        scope.drawContext.size = cw

        // These are drawn after restore, so the body stripes stay upright and line up with the
        // upper stripes only when tilt is 0.
        scope.drawRect(
            color = AppColors.accent, topLeft = Offset(w * 0.2f, bellTop), size = Size(pivotX, h * 0.5f)
        )
        scope.drawRect(
            AppColors.accent, topLeft = Offset(w * 0.7f, bellTop), size = Size(pivotX, h * 0.5f)
        )

        // The plate starts 4% of h above bellTop, so it covers the seam between the body and the
        // upper piece.
        scope.drawRoundRect(
            color = AppColors.plateFill,
            topLeft = Offset(w * 0.42f, bellTop - h * 0.04f),
            size = Size(w * 0.16f, h * 0.2f),
            cornerRadius = CornerRadius(w * 0.03f)
        )

        scope.drawCircle(
            AppColors.ink, radius = w * 0.025f, center = Offset(w * 0.5f, bellTop + h * 0.06f)
        )

        if (glow) listOf(
            Offset(w * 0.3f, h * 0.08f), Offset(w * 0.7f, h * 0.04f), Offset(w * 0.52f, 0f)
        ).forEach { spot ->
            scope.drawCircle(
                color = AppColors.highlight, radius = w * 0.03f, center = spot
            )
        }
    }
}
