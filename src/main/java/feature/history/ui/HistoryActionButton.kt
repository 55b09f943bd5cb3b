package feature.history.ui

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.theme.Dimens
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.history.HistoryViewModel

class HistoryActionButton(
    private val viewModel: HistoryViewModel
) {
    @Composable
    operator fun invoke() {
        // Primary start-match button at twice the Dimens.heroIconSize width; the click goes through
        // the view model's refresh, passed by reference instead of a lambda built here.
        ChunkyButton(
            stringResource(R.string.history_start_match),
            viewModel::refresh,
            modifier = Modifier.width(Dimens.heroIconSize * 2),
            style = ButtonStyle.Primary,
            height = Dimens.buttonHeight
        )
    }
}
