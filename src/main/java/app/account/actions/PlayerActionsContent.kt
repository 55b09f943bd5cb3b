/*
 * Lays out a player-actions sheet body inside a column: the player's name as a title, then two or
 * three icon action rows, then a spacer. Each row reports its choice by passing one ChatActions
 * value to the single onAction callback. The caller therefore decides what removing a friend,
 * blocking or reporting actually does. The rows appear in a fixed order: remove friend, then
 * block, then report.
 */
package app.account.actions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.PersonRemove
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.R
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography

/** Content of the player-actions bottom sheet: the player name and the action rows. */
internal class PlayerActionsContent(
    private val playerName: String,
    private val canRemoveFriend: Boolean,
    private val onAction: (ChatActions) -> Unit,
) {
    @Composable operator fun ColumnScope.invoke() {
        // The bottom padding keeps the title apart from the first action row.
        Text(playerName, modifier = Modifier.padding(bottom = Spacing.md),
            color = AppColors.text, style = Typography.title)
        // The remove-friend row is shown only when canRemoveFriend is true, while block and report
        // always show.
        if (canRemoveFriend) {
            DiceColors.iconButton(
                icon = Icons.Rounded.PersonRemove,
                label = stringResource(R.string.remove_friend),
                onClick = { onAction(ChatActions.REMOVE_FRIEND) })
        }
        DiceColors.iconButton(
            icon = Icons.Rounded.Block,
            label = stringResource(R.string.block),
            onClick = { onAction(ChatActions.BLOCK) })
        DiceColors.iconButton(
            icon = Icons.Rounded.Flag,
            label = stringResource(R.string.report),
            onClick = { onAction(ChatActions.REPORT) },
            enabled = true)
        // This spacer adds md of room below the last row, whichever row that is.
        Spacer(Modifier.height(Spacing.md))
    }
}
