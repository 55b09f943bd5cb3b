/*
 * Shows a round refresh icon button whose click is a UiActionLambda built from a fixed mode value,
 * the history view model and the history state.
 */
package feature.history.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import app.account.callbacks.UiActionLambda
import app.ui.game.RoundIconButton
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.history.HistoryViewModel

class HeroRefreshButton(
    private val viewModel: HistoryViewModel,
    private val state: State<HistoryState>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The action is not wrapped in remember, so a new UiActionLambda is created on every
        // recomposition.
        RoundIconButton(
            Icons.Default.Refresh,
            stringResource(R.string.action_refresh),
            UiActionLambda(12, viewModel, state),
            null,
            0f
        )
    }
}
