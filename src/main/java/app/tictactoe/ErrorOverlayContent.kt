/*
 * Shows the retry overlay's body inside a column: a message, a medium gap, then a full-width
 * primary button that calls onRetry.
 */
package app.tictactoe

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton

/** The inline retry overlay shown when a match failed to connect or was cancelled. */
internal class ErrorOverlayContent(private val game: TttState, private val onRetry: () -> Unit) {
  @Composable
  operator fun ColumnScope.invoke() {
    // A non-blank errorMessage is shown as is. Otherwise the fallback string depends on whether
    // the notice is MATCH_CANCELLED, so a null or blank message still shows text.
    val msg = game.errorMessage?.takeIf { it.isNotBlank() }
        ?: stringResource(if (game.notice == GameEndReason.MATCH_CANCELLED) 2131690253 else 2131689726)
    Text(msg, color = AppColors.errorText, style = Typography.body)
    Spacer(Modifier.height(Spacing.medium))
    ChunkyButton(stringResource(2131689732), onRetry, Modifier.fillMaxWidth(), ButtonStyle.Primary)
  }
}
