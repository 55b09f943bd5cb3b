/*
 * Renders an invite sheet inside a Column: a title, a scrollable radio list of games, an optional
 * seat-count picker and a send button. The caller owns the selection through selectedId and
 * selectedPlayers. Tapping a game writes selectedId and may adjust selectedPlayers, while the row
 * highlight and the seat picker follow the option passed in. The send button hands option.game and
 * the current player count to onSend.
 */
package app.friends

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.Image
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.helpers.gameTypeIconRes
import app.helpers.gameTypeLabelRes
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R

/**
 * Holds the state and callback the sheet reads, where option marks the highlighted row and options
 * is the full list shown.
 */
internal class InviteSheetContent(
    val friendName: String,
    val option: Option,
    val options: List<Option>,
    val selectedId: MutableState<String>,
    val selectedPlayers: MutableIntState,
    val onSend: InviteToGameAction,
) {
    /**
     * This is an extension on ColumnScope, so it must be called inside a Column, and its children
     * stack in that column.
     */
    @Composable
    fun ColumnScope.Content() {
        Text(stringResource(R.string.friends_invite_title, friendName), color = AppColors.textPrimary, style = Typography.title)
        Text(stringResource(R.string.friends_pick_game), modifier = Modifier.padding(top = Spacing.xs), color = AppColors.textSecondary, style = Typography.caption)
        Spacer(Modifier.height(Spacing.lg))
        // The list is capped at 380dp tall and scrolls beyond that, and selectableGroup makes the
        // rows one radio set for accessibility.
        Column(
            modifier = Modifier.heightIn(max = 380.dp).verticalScroll(rememberScrollState()).selectableGroup(),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
            horizontalAlignment = Alignment.Start,
        ) {
            // A row counts as selected when its game id matches option, not selectedId, so the
            // highlight moves only once a new option is passed in.
            options.forEach { inviteOption ->
                val selected = inviteOption.game.id == option.game.id
                // On click, the row stores its game id, and if the current player count is not one
                // of that game's seats it resets the count to the first seat. For example, a count
                // of 4 with seats [2] becomes 2, and empty seats would make first() throw.
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clip(AppShapes.card)
                        .background(if (selected) AppColors.selectedSurface else AppColors.surface)
                        .border(Dimens.borderWidth, if (selected) AppColors.accent else AppColors.outline, AppShapes.card)
                        .selectable(selected, onClick = { selectedId.value = inviteOption.game.id; if (selectedPlayers.intValue !in inviteOption.seats) selectedPlayers.intValue = inviteOption.seats.first() }, role = Role.RadioButton)
                        .padding(horizontal = Spacing.lg, vertical = Spacing.md),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(painterResource(gameTypeIconRes(inviteOption.game)), null, modifier = Modifier.size(Dimens.gameIconSize))
                    Spacer(Modifier.width(Spacing.lg))
                    Text(stringResource(gameTypeLabelRes(inviteOption.game)), modifier = Modifier.weight(1f), color = AppColors.textPrimary, style = Typography.label)
                    if (selected) Icon(Icons.Rounded.CheckCircle, null, tint = AppColors.accent)
                }
            }
        }
        // The seat picker shows only when the chosen game offers more than one player count.
        if (option.seats.size > 1) {
            Spacer(Modifier.height(Spacing.xl))
            Row(Modifier.fillMaxWidth().clip(AppShapes.pill).background(AppColors.surface).padding(Spacing.sm).selectableGroup(), horizontalArrangement = Arrangement.Start) {
                // Each seat count becomes an equal-width pill, where 4 shows the four-player label
                // and any other value shows the two-player label. The click handler is remembered
                // per state and seat count.
                option.seats.forEach { seats ->
                    val selectedSeat = selectedPlayers.intValue == seats
                    Text(
                        stringResource(if (seats == 4) R.string.game_player_count_four else R.string.game_player_count_two),
                        modifier = Modifier.weight(1f).clip(AppShapes.pill).background(if (selectedSeat) AppColors.accent else AppColors.outline).selectable(selectedSeat, onClick = remember(selectedPlayers, seats) { SetIntValueAction(seats, selectedPlayers, 0) }, role = Role.RadioButton).padding(vertical = Spacing.md),
                        color = if (selectedSeat) AppColors.onAccent else AppColors.textPrimary,
                        style = Typography.label,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
        Spacer(Modifier.height(Spacing.xxl))
        // Sends option's game with whatever player count is current when the button is clicked.
        ChunkyButton(stringResource(R.string.friends_send_challenge), { onSend(option.game, selectedPlayers.intValue) }, Modifier.fillMaxWidth(), ButtonStyle.Primary, Icons.Rounded.SportsEsports)
    }
}
