/*
 * Shows an invite prompt that names the seat gameState gives to player, with reject and accept
 * buttons below it. The state is read through gameState.value inside Content, so the text follows
 * the current ChessUiState. Both buttons send their choice through actions.onError, as "decline"
 * or "accept".
 */
package app.chess

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.game.ButtonStyle
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import chess.Player2
import com.zalritec.khelwala.R
import app.ui.game.ChunkyButton

internal class ChessInviteCard(
    private val player: Player2,
    private val gameState: State<ChessUiState>,
    private val actions: ChessActions
) {
    @Composable
    fun ColumnScope.Content() {
        // seatFor can return null, and seat?.name.orEmpty() then passes an empty name to the
        // format string instead of the text null.
        val seat = gameState.value.seatFor(player)
        Text(
            text = stringResource(R.string.online_invite_text, seat?.name.orEmpty()),
            style = Typography.label,
            color = AppColors.onSurface
        )
        Spacer(Modifier.height(Spacing.medium))
        // With weight(1f) on each button, reject and accept take equal halves of the row.
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.medium)) {
            ChunkyButton(
                text = stringResource(R.string.online_invite_reject),
                onClick = { actions.onError("decline") },
                modifier = Modifier.weight(1f),
                style = ButtonStyle.Secondary
            )
            // Accept takes the same onError route as reject and differs only in its string
            // argument and its Primary style.
            ChunkyButton(
                text = stringResource(R.string.online_invite_accept),
                onClick = { actions.onError("accept") },
                modifier = Modifier.weight(1f),
                style = ButtonStyle.Primary
            )
        }
    }
}
