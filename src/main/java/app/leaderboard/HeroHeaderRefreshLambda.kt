/*
 * Returns a row-scoped composable that shows a round refresh-icon button, labelled by a string
 * resource. Its click goes to a UiActionLambda built from the code 23, the view model and the
 * State holder for the leaderboard UI, which is passed as the holder, not its current value.
 */
package app.leaderboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import app.account.callbacks.UiActionLambda
import com.zalritec.khelwala.feature.leaderboard.LeaderboardViewModel
import app.ui.game.RoundIconButton

internal fun heroHeaderRefreshLambda(
    model: LeaderboardViewModel,
    uiState: State<LeaderboardState>,
): @Composable RowScope.() -> Unit = {
    RoundIconButton(
        icon = Icons.Default.Refresh,
        description = stringResource(id = 2_131_690_108),
        action = UiActionLambda(23, model, uiState),
        null,
        0f,
    )
}
