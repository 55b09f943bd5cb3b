/*
 * Shows title text looked up from a string resource during composition, styled with
 * Typography.title in AppColors.primaryText, and reused through the shared Instance.
 */
package app.friends

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.theme.AppColors
import app.ui.theme.Typography

internal class TitleTextLambda {
    @Composable
    operator fun invoke() {
        val s = stringResource(2131690138)
        Text(
            text = s,
            color = AppColors.primaryText,
            style = Typography.title,
        )
    }

    companion object {
        val Instance = TitleTextLambda()
    }
}
