/*
 * Composable that renders a string resource as a full-width, centred heading.
 */
package matchsearch

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.ui.theme.AppColors
import app.ui.theme.Typography

internal val TitleTextLambda: @Composable (Int) -> Unit = { titleRes ->
    Text(
        stringResource(titleRes),
        Modifier.fillMaxWidth(1f),
        color = AppColors.textPrimary,
        textAlign = TextAlign.Center,
        maxLines = 2,
        minLines = 2,
        style = Typography.heading
    )
}
