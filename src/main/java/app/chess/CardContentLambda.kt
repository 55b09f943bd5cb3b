/*
 * Renders the body of an error card: the state's error text in the error color, a medium gap, then
 * a full-width primary play-again button. The message is read from state during composition, so a
 * new errorMessage recomposes the text, and the button's click runs owner.onStart() before
 * onRestart.
 */
package app.chess

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.game.ChunkyButton
import app.ui.game.ButtonStyle
import app.ui.theme.AppColors
import app.ui.theme.Typography
import app.ui.theme.Spacing
import com.zalritec.khelwala.R

class CardContentLambda(
    val state: State<ChessUiState>,
    val owner: ChessFeedback,
    val onRestart: () -> Unit,
) {
    @Composable
    operator fun invoke(column: ColumnScope) {
        // A null or blank message, such as "  ", falls back to the broadcast-failed string
        // resource.
        val errorMessage = state.value.errorMessage
            ?.takeUnless { it.isBlank() }
            ?: stringResource(R.string.error_broadcast_failed)

        Text(
            text = errorMessage,
            color = AppColors.error,
            style = Typography.body,
        )
        Spacer(Modifier.height(Spacing.medium))
        ChunkyButton(
            text = stringResource(R.string.multiplayer_play_again),
            onClick = SequencedActionLambda(owner, onRestart, 1),
            modifier = Modifier.fillMaxWidth(),
            style = ButtonStyle.Primary,
        )
    }
}
