/*
 * Shows the notice message as accent-colored text in a pill; as an AnimatedVisibilityScope
 * extension it can only be invoked inside an AnimatedVisibility content lambda.
 */
package app.tictactoe

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Spacing
import app.ui.theme.Typography

/** The floating notice pill shown over the board. */
internal class NoticePillContent(private val message: String) {
  @Composable
  operator fun AnimatedVisibilityScope.invoke() {
    // Clip comes before background so the fill takes the pill shape, and padding after background
    // keeps the padded area colored.
    Text(
        message,
        modifier =
            Modifier.clip(AppShapes.pill)
                .background(AppColors.accent)
                .padding(horizontal = Spacing.medium, vertical = Spacing.small),
        color = AppColors.onAccent,
        style = Typography.label,
    )
  }
}
