/*
 * Supplies one shared composable lambda that draws a small surface-colored bar with medium rounded
 * corners below a top padding. The modifier order pads first, then sizes, clips and fills, so the
 * background stays inside the clipped shape.
 */
package app.ui.game

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Spacing

object BackgroundBoxLambda {
    val instance: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .padding(top = Spacing.small)
                .size(Spacing.large, Spacing.tiny)
                .clip(AppShapes.medium)
                .background(AppColors.surface),
        )
    }
}
