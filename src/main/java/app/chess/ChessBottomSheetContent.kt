/*
 * Builds the body of the forfeit confirmation sheet as a ColumnScope extension, so it stacks a
 * title, a message and a button row inside the caller's Column. Both buttons write false to the
 * shared showForfeit state. Only the confirm button also calls actions.onGameOver and the
 * navAction callback, in the order given by the comment above it.
 */
package app.chess

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.game.ButtonStyle
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import app.ui.game.ChunkyButton

internal class ChessBottomSheetContent(
    private val isFriends: Boolean,
    private val showForfeit: MutableState<Boolean>,
    private val actions: ChessActions,
    private val navAction: NavAction
) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            text = stringResource(R.string.forfeit_sheet_title),
            style = Typography.title,
            color = AppColors.onSurface
        )
        // The message is the only part that depends on isFriends: true picks the friends text and
        // false the self text.
        Text(
            text = stringResource(
                if (isFriends) R.string.forfeit_sheet_text_friends
                else R.string.forfeit_sheet_text_self
            ),
            modifier = Modifier.padding(top = Spacing.small),
            style = Typography.body,
            color = AppColors.muted
        )
        Spacer(Modifier.height(Spacing.large))

        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.medium)) {
            // Cancel only clears showForfeit and calls no ChessActions method.
            ChunkyButton(
                text = stringResource(R.string.forfeit_cancel),
                onClick = { showForfeit.value = false },
                modifier = Modifier.weight(1f),
                style = ButtonStyle.Secondary
            )

            // On confirm, the sheet closes first, then actions.onGameOver() resigns, then navAction()
            // runs, in that order.
            ChunkyButton(
                text = stringResource(R.string.forfeit_confirm),
                onClick = {
                    showForfeit.value = false
                    actions.onGameOver()
                    navAction()
                },
                modifier = Modifier.weight(1f),
                style = ButtonStyle.Danger
            )
        }
        // This trailing spacer repeats the large gap so the buttons do not sit flush with the
        // bottom of the sheet.
        Spacer(Modifier.height(Spacing.large))
    }
}
