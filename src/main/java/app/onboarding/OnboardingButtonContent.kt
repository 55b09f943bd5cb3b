/*
 * Supplies a button's row content: a single Text showing the menu_multiplayer string, coloured and
 * styled by the app theme's button text colour and label typography.
 */
package app.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.theme.AppColors
import app.ui.theme.Typography
import com.zalritec.khelwala.R

val OnboardingButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.menu_multiplayer),
        color = AppColors.buttonText,
        style = Typography.buttonLabel
    )
}
