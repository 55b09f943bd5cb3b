/*
 * Draws a thin divider as an empty Box with a fixed width, a fixed height and a background colour
 * from the app theme.
 */
package feature.history.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing

@Composable
fun LazyItemScope.HistoryDividerLambda() {
    Box(
        modifier = Modifier
            .width(Dimens.dividerWidth)
            .height(Spacing.dividerHeight)
            .background(AppColors.divider)
    )
}
