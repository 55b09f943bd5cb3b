/*
 * Holds four progress bar arguments and passes them unchanged to progressBar when invoked as a
 * composable, so callers can keep one object in place of the call.
 */
package app.quest

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

public class StreakNudgeRecomposeLambda(
    private val size: Float,
    private val outerColor: Color,
    private val modifier: Modifier,
    private val field: Color
) {
    @Composable
    operator fun invoke() {
        progressBar(size, outerColor, modifier, field)
    }
}
