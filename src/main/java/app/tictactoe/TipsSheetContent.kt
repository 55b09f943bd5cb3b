/*
 * Shows one page of a three-step tips sheet: a page counter, the title and body strings at index,
 * and a button whose label changes on the last page while always firing onClick.
 */
package app.tictactoe

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.R
import app.ui.game.ButtonStyle
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.game.ChunkyButton

internal class TipsSheetContent(
  private var index: Int,
  private var titles: List<Int>,
  private var bodies: List<Int>,
  private var onClick: () -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: ColumnScope,
  ) {
    // Index is zero-based, so index 0 renders 1/3; the total is fixed at 3 whatever the list
    // sizes.
    Text("${index + 1}/3", color = AppColors.textMuted, style = Typography.caption)
    // titles and bodies are read in parallel, so an index past the end of either list throws.
    Text(stringResource(titles[index]), color = AppColors.textPrimary, style = Typography.title)
    Text(stringResource(bodies[index]), Modifier.padding(top = Spacing.xs),
        color = AppColors.textSecondary, style = Typography.body)
    Spacer(Modifier.height(Spacing.lg))
    // Indexes below 2 label the button Next, and 2 and up label it Play now; moving to the next
    // page is left to onClick.
    ChunkyButton(stringResource(if(index < 2) R.string.game_next else R.string.game_play_now), onClick,
        Modifier.fillMaxWidth(), ButtonStyle.Primary)
    Spacer(Modifier.height(Spacing.lg))
  }
}
