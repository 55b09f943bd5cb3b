/*
 * Fills the center of a Box with the splash column: a logo, a title, an optional subtitle and a
 * loading spinner. Only the logo is tied to the caller's alpha Animatable, through
 * GraphicsLayerAnimation; the rest of the column is static.
 */
package app.navigation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import app.R
import app.onboarding.GraphicsLayerAnimation
import app.ui.game.KwLogo
import app.ui.game.KwSpinner
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography

@Composable
internal fun BoxScope.SplashContent(
    subtitle: String?,
    alpha: Animatable<Float, AnimationVector1D>,
) {
    Column(
        modifier = Modifier.align(Alignment.Center),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // GraphicsLayerAnimation receives the Animatable itself rather than a single value read
        // from it.
        KwLogo(
            // 13 selects which transform the shared layer block applies
            modifier = Modifier.graphicsLayer(GraphicsLayerAnimation(alpha, 13)),
            size = Dimens.logoSize,
        )

        Spacer(Modifier.height(Spacing.logoTitleGap))

        // The studio name is passed as the format argument of the title string.
        Text(
            text = stringResource(R.string.onboarding_title, "Example Studio"),
            color = AppColors.textPrimary,
            style = Typography.title,
        )

        Spacer(Modifier.height(Spacing.titleGap))

        // A null subtitle drops both the text and its trailing gap, so the spinner follows the
        // title gap directly.
        subtitle?.let {
            Text(
                text = it,
                color = AppColors.textSecondary,
                style = Typography.subtitle,
            )
            Spacer(Modifier.height(Spacing.subtitleGap))
        }

        // The spinner is always last, below whichever of the title or subtitle comes final.
        KwSpinner(Modifier.size(Dimens.spinnerLarge))
    }
}
