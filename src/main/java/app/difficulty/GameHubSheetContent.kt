/*
 * Lays out the body of the seat-selection sheet: a title, then one equal-width primary button for
 * each seat count that the game type's onlineSeats lists. Each button's click handler is a
 * GameHubCallback, which closes the sheet by setting sheetOpen to false before it reports the
 * chosen count. Because the function extends ColumnScope, it can only be called inside a Column.
 */
package app.difficulty

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography

@Composable
fun ColumnScope.GameHubSheetContent(
    gameType: GameType,
    onSeatClick: (seats: Int) -> Unit,
    sheetOpen: MutableState<Boolean>,
) {
    Text(
        stringResource(R.string.match_seats_title),
        color = AppColors.titleColor,
        style = Typography.titleStyle
    )
    Spacer(Modifier.height(Spacing.sectionGap))

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.rowGap),
        verticalAlignment = Alignment.Top
    ) {
        // A button is drawn for each entry in onlineSeats, so an empty list leaves the row with no
        // buttons.
        gameType.onlineSeats.forEach { seats ->
            ChunkyButton(
                text = stringResource(
                    if (seats == 4) R.string.action_four_player_cta
                    else R.string.action_two_player_cta
                ),
                onClick = remember(onSeatClick, seats) { GameHubCallback(onSeatClick, seats, sheetOpen) },
                modifier = Modifier.weight(1f),
                style = ButtonStyle.Primary
            )
        }
    }
    Spacer(Modifier.height(Spacing.bottomGap))
}
