// The mind boards' cells: a tray tile, a grid cell and an operator sign, moved out of BoardComposables.kt, whose
// boards are written for another state model and stay out of the build (out-of-build.txt).
package mind.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography

/**
 * Draws a fixed 56 dp tray tile. A lifted tile is fully transparent but keeps its space. A used
 * one is dimmed to 35% and loses its shadow. Lifted takes priority when both flags are set.
 */
@Composable
fun drawTrayTile(value: Int, used: Boolean, lifted: Boolean, modifier: Modifier) {
    val shape = AppShapes.tile
    // The shadow comes before the clip so the tile's shape does not cut it off.
    Box(
        modifier
            .size(56.dp)
            .graphicsLayer { alpha = when { lifted -> 0f; used -> 0.35f; else -> 1f } }
            .shadow(if (used) 0.dp else Spacing.sm, shape, clip = false)
            .clip(shape)
            .background(AppColors.surface),
        contentAlignment = Alignment.Center
    ) {
        Text(text = value.toString(), color = AppColors.tileText, style = Typography.number)
    }
}
/**
 * Draws one grid cell that fills its parent. A given of 0 marks an open slot, and a placed value
 * of 0 means nothing is in it yet.
 */
@Composable
fun drawNumberCell(
    index: Int,
    given: Int,
    placed: Int,
    selected: Boolean,
    solved: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    onPositioned: (LayoutCoordinates) -> Unit
) {
    // A cell without a given value is an open slot that can be filled.
    val open = given == 0
    // Solved comes first, then a given cell, then an open cell holding a value, then selection.
    // Example: an open, selected cell with placed 4 gets accent, not outline.
    val background = if (solved) AppColors.success else if (!open) AppColors.surface else if (placed != 0) AppColors.accent else if (selected) AppColors.outline else AppColors.inputBackground
    // Only empty open cells show a border, accent when selected and muted otherwise.
    val borderColor = if (selected && placed == 0) AppColors.accent else if (open && placed == 0) AppColors.muted else Color.Transparent
    val shape = AppShapes.tile
    // Only open cells report their layout coordinates, and they take clicks only while enabled.
    Box(
        Modifier
            .fillMaxSize()
            .clip(shape)
            .background(background)
            .border(Dimens.borderWidth, borderColor, shape)
            .then(if (open) Modifier.onGloballyPositioned { onPositioned(it) } else Modifier)
            .clickable(enabled = enabled && open, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Open cells show the placed value and given cells the given one; a 0 leaves the cell
        // blank.
        val shown = if (open) placed else given
        if (shown != 0) {
            // popOn receives the shown value for open cells and null for given ones.
            Text(
                text = shown.toString(),
                modifier = Modifier.popOn(if (open) shown else null),
                color = if (solved) AppColors.textPrimary else AppColors.ink,
                style = Typography.number
            )
        }
    }
}

/**
 * Draws an operator sign as text in the number style and the secondary colour.
 */
@Composable
fun drawOpText(text: String) {
    Text(text = text, color = AppColors.textSecondary, style = Typography.number)
}
