/*
 * Renders the join-by-code part of the room card: a prompt, a centered numeric code field and a
 * join button. Each keystroke goes through QueryChangeHandler with branch 1, which sends a
 * MatchSearchReset intent holding the new text. The button goes through CreateRoomClickHandler
 * with branch 2, which sends a JoinRoomEffect intent. Both the field and the button read the
 * shared CreateRoomState on each composition.
 */
package matchsearch

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Login
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import com.zalritec.khelwala.R
import app.ui.game.ChunkyButton
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel

/**
 * Holds the state holder rather than a snapshot, so each read of state.value inside Content sees
 * the current value.
 */
class CreateRoomCardContent(
    private val state: State<CreateRoomState>,
    private val viewModel: CreateRoomViewModel,
) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            text = stringResource(R.string.join_room_prompt),
            style = Typography.body,
            color = AppColors.text,
        )
        Spacer(Modifier.height(Spacing.medium))

        OutlinedTextField(
            value = state.value.joinCodeInput,
            onValueChange = QueryChangeHandler(viewModel, 1),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            textStyle = Typography.input.copy(
                color = AppColors.text,
                textAlign = TextAlign.Center,
            ),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = AppColors.primary,
                unfocusedBorderColor = AppColors.outline,
                cursorColor = AppColors.primary,
            ),
            shape = AppShapes.rounded,
            keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                keyboardType = KeyboardType.Number,
            ),
        )

        Spacer(Modifier.height(Spacing.large))

        ChunkyButton(
            text = stringResource(R.string.join_game),
            onClick = CreateRoomClickHandler(viewModel, 2),
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Rounded.Login,
            enabled = !state.value.joinCodeInput.isBlank(),
            loading = state.value.isJoining,
        )
    }
}
