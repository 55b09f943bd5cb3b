/*
 * Renders the body of a sheet for choosing a streak buddy from state.friends, emitting its
 * children into a caller-supplied Column. Friends whose user id appears in excludedIds are
 * dropped; if none remain, a caption replaces the list. Tapping a row calls callbacks.chooseBuddy
 * and then clears the shared pickingBuddy flag, which the caller owns. A share button below is
 * shown in every case and passes context and that same flag to shareBuddyInvite.
 */
package streak.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ui.game.ButtonStyle
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.game.ChunkyButton
import app.ui.game.KwAvatar

/**
 * Holds no state of its own; every constructor value is read fresh each time content composes.
 */
internal class BuddyTabSheet(
    private val state: StreakUiState,
    private val excludedIds: Set<String>,
    private val callbacks: StreakActions,
    private val pickingBuddy: MutableState<Boolean>,
    private val context: Context,
) {
    @Composable
    fun content(scope: ColumnScope) = with(scope) {
        Text(stringResource(2131689539), color = AppColors.textPrimary, style = Typography.headline)
        Spacer(Modifier.height(Spacing.md))

        // Recomputed on every recomposition, so changes to friends or excludedIds show up right
        // away; an empty friends list and a fully excluded one both take the caption branch.
        val eligible = state.friends.filter { it.user.id !in excludedIds }
        // The list branch gives its column 60dp per row, up to five rows: 3 eligible friends give
        // 180dp, and 8 give 300dp, with the last three reached by scrolling.
        if (eligible.isEmpty()) {
            Text(
                stringResource(2131689537),
                color = AppColors.textSecondary,
                style = Typography.caption,
            )
        } else {
            // Shows at most five rows before scrolling
            Column(
                Modifier
                    .height((eligible.size.coerceAtMost(5) * 60).dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // The remember is keyed on callbacks and f, so each row keeps the same click
                // lambda until either changes; the buddy is chosen before the flag is cleared.
                eligible.forEach { f ->
                    val rowAction = remember(callbacks, f) { { callbacks.chooseBuddy(f); pickingBuddy.value = false } }
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(AppShapes.card)
                            .clickable(onClick = rowAction)
                            .padding(vertical = Spacing.sm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The user id is passed as the fallback key.
                        KwAvatar(f.user.avatar, f.user.displayName, fallbackKey = f.user.id, size = Dimens.avatarLarge)
                        Spacer(Modifier.width(Spacing.md))
                        // weight(1f) lets the name take the leftover width, so the trailing label
                        // keeps its space while long names are cut to one ellipsized line.
                        Text(
                            f.user.displayName,
                            color = AppColors.textPrimary,
                            style = Typography.body,
                            modifier = Modifier.weight(1f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        Text(stringResource(2131689533), color = AppColors.accent, style = Typography.body)
                    }
                }
            }
        }

        Spacer(Modifier.height(Spacing.md))
        ChunkyButton(
            stringResource(2131689544),
            onClick = { shareBuddyInvite(context, pickingBuddy) },
            modifier = Modifier.fillMaxWidth(),
            style = ButtonStyle.Primary,
            icon = Icons.Rounded.Share,
            height = Dimens.buttonHeight,
        )
        Spacer(Modifier.height(Spacing.md))
    }
}
