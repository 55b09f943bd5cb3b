/*
 * Renders the notification prompt title as highlight-coloured body text, padded to sit inside a
 * box.
 */
package app.quest

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R

public object NotificationBannerLambda {

    @Composable
    operator fun invoke(receiver: BoxScope) {
        Text(
            text = stringResource(R.string.notif_prompt_title),
            modifier = Modifier.padding(
                horizontal = Spacing.gap,
                vertical = (Spacing.small + Spacing.tiny)
            ),
            color = AppColors.highlight,
            style = Typography.body
        )
    }
}
