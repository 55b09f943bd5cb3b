/*
 * Shows a centred placeholder message from the no_games_yet string resource. It spans the full row
 * width and uses theme padding, the secondary text colour and the body style.
 */
package feature.history.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.zalritec.khelwala.R
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography

@Composable
fun LazyItemScope.HistoryEmptyTextLambda() {
    Text(
        text = stringResource(R.string.no_games_yet),
        modifier = Modifier
            .fillMaxWidth()
            .padding(Spacing.contentPadding),
        color = AppColors.secondaryText,
        textAlign = TextAlign.Center,
        style = Typography.body
    )
}
