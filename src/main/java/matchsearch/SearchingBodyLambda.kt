/*
 * Builds the searching body: a radar scanner sized to fit its box, with a dice drawn inside it
 * from the given dice state.
 */
package matchsearch

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.game.Dice
import app.ui.theme.AppColors

/**
 * The scanner side is the smallest of max width, max height and 280dp. For example, a 400x250dp
 * box gives 250dp, so the dice is 75dp, while any box 280dp or larger on both sides gives exactly
 * the 84dp cap.
 */
internal fun SearchingBodyLambda(
    isActive: Boolean,
    isEnabled: Boolean,
    uiState: DiceVisualState,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    val size = minOf(maxWidth, maxHeight, 280.dp)
    RadarScanner(Modifier.size(size), isActive, isEnabled) {
        // The dice takes 30% of the scanner, capped at 84dp
        Dice(
            uiState.isRolling,
            uiState.value,
            rotation = uiState.rotation,
            size = (size * 0.3f).coerceAtMost(84.dp),
            color = AppColors.accent,
        )
    }
}
