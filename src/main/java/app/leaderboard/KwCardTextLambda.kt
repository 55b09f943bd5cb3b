/*
 * Column-scoped content that stacks two string-resource texts: a title in the primary text color,
 * then a body line in the secondary color.
 */
package app.leaderboard

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography

/**
 * A single stored lambda instance is shared by every caller, and the second text's top padding
 * puts a textGap of space below the title.
 */
internal val KwCardTextLambda: @Composable ColumnScope.() -> Unit = {
    Text(
        text = stringResource(id = 2_131_690_336),
        style = Typography.title,
        color = AppColors.textPrimary,
    )
    Text(
        text = stringResource(id = 2_131_690_335),
        style = Typography.body,
        color = AppColors.textSecondary,
        modifier = Modifier.padding(top = Spacing.textGap),
    )
}
