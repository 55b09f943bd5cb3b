/*
 * Builds the content lambda for an animated integer counter, drawing each value twice inside one
 * Box so the later, filled text covers a wide, round-cornered stroked outline.
 */
package streak.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import app.ui.theme.AppColors

// Outlined count: a thick stroked copy underneath, the filled text on top.
internal fun animatedCount(style: TextStyle): @Composable AnimatedContentScope.(Int) -> Unit = { count ->
    Box {
        Text(
            count.toString(),
            color = AppColors.highlight,
            style = style.copy(drawStyle = Stroke(width = 22f, join = StrokeJoin.Round)),
        )
        // Uses the unmodified style, so its glyphs line up exactly over the stroked copy.
        Text(count.toString(), color = AppColors.accent, style = style)
    }
}
