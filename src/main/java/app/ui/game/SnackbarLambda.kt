/*
 * Shows a snackbar's message as one styled Text inside a themed, full-width row. The class holds
 * no state, so the companion's single instance can be passed wherever snackbar content is
 * expected.
 */
package app.ui.game

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Spacing
import app.ui.theme.Typography

/**
 * Snackbar content: the message text in a full-width, clipped and padded row
 * on the snackbar background.
 */
class SnackbarLambda : @Composable (SnackbarData) -> Unit {
    @Composable
    override fun invoke(data: SnackbarData) {
        // Clip comes before background so the fill takes the snackbar shape, and padding comes
        // last so the text sits inside the coloured area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppShapes.snackbar)
                .background(AppColors.snackbarBackground)
                .padding(horizontal = Spacing.snackbarHorizontal, vertical = Spacing.snackbarVertical),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the message from the visuals is drawn here.
            Text(
                data.visuals.message,
                color = AppColors.snackbarText,
                style = Typography.snackbarMessage
            )
        }
    }

    companion object {
        /**
         * One shared object is enough because there are no fields.
         */
        val instance: SnackbarLambda = SnackbarLambda()
    }
}
