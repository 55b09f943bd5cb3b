/*
 * Shows a streak count in display type, or an en dash when the count is null, as content for an
 * animated count change.
 */
package app.quest

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.ui.theme.AppColors
import app.ui.theme.Typography

public object StreakCountLabelLambda {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, count: Int?) {
        val text = count?.toString() ?: "–"
        Text(text = text, color = AppColors.countColor, style = Typography.display)
    }
}
