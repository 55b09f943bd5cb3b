/*
 * Draws a room code panel in a ColumnScope: a label, the code itself, and a row with copy and
 * share buttons. The copy button runs searchCubit and then sets roomcodeActivity to true. That
 * state switches the button's label and icon to the copied look. Because the caller owns the
 * MutableState, the copied look stays until the caller resets it. The share button hands its click
 * straight to roomCodeReducer.
 */
package matchsearch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography

class RoomCodeColumnContent(val okhttpClient: String, val searchCubit: () -> Unit, val roomCodeReducer: () -> Unit, val roomcodeActivity: MutableState<Boolean>) {
    @Composable
    fun invoke(p1: ColumnScope) {
        with(p1)           { Text(
            text = stringResource(R.string.room_code_label),
            color = AppColors.textMuted, style = Typography.eyebrow,
        )
            // okhttpClient is the text shown here, centred across the full width.
            Text(
                text = okhttpClient,
                color = AppColors.textPrimary, style = Typography.number,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = Spacing.sm),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.md),
            ) {
                ChunkyButton(
                    text = stringResource(
                        if (roomcodeActivity.value) R.string.copied_btn
                        else R.string.copy_code_btn,
                    ),
                    onClick = remember(searchCubit) { { searchCubit(); roomcodeActivity.value = true } },
                    modifier = Modifier.weight(1f),
                    style = ButtonStyle.Secondary,
                    icon = if (roomcodeActivity.value) Icons.Rounded.Check
                    else Icons.Rounded.ContentCopy,
                    height = Dimens.buttonHeight,
                )
                // Both buttons use weight(1f), so they split the row's width evenly, minus the
                // Spacing.md gap between them.
                ChunkyButton(
                    text = stringResource(R.string.share_code_btn),
                    onClick = roomCodeReducer,
                    modifier = Modifier.weight(1f),
                    style = ButtonStyle.Primary,
                    icon = Icons.Rounded.Share,
                    height = Dimens.buttonHeight,
                )
            }
        }


    }}
