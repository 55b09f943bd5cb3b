/*
 * Renders the duel's status text and a retry button in a Column; reading the state drives
 * recomposition, and the click goes through ActionRunner.
 */
package mind.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R

/**
 * Status card content: the error message (or a loading text when there is none)
 * above a full-width action button.
 */
@Composable
internal fun ColumnScope.DuelStatusContent(
    uiState: State<MindUiState>,
    controller: DuelController,
    onAction: NavAction,
) {
    // Reading value during composition makes this composable recompose whenever the state changes.
    val state = uiState.value
    // A null, empty or whitespace-only message falls back to the loading string, so "  " shows the
    // loading text.
    val errorMsg = state.errorMessage?.takeIf { !it.isBlank() } ?: stringResource(R.string.khel_loading)

    Text(
        text = errorMsg,
        style = Typography.body,
        color = AppColors.text,
    )
    Spacer(Modifier.height(Spacing.medium))
    // The label stays the retry string even while the loading text is shown.
    ChunkyButton(
        text = stringResource(R.string.common_retry),
        onClick = ActionRunner(controller, onAction, 0),
        modifier = Modifier.fillMaxWidth(),
        style = ButtonStyle.Primary,
    )
}
