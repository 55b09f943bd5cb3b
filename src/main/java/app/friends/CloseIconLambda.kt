/*
 * Shows the Material close icon in AppColors.primaryText, with an accessibility description loaded
 * from a string resource during composition; since it holds no state, it is shared through the
 * companion Instance.
 */
package app.friends

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.theme.AppColors

/** Close icon of the friends screen. */
internal class CloseIconLambda {
    @Composable
    operator fun invoke() {
        Icon(
            Icons.Default.Close,
            contentDescription = stringResource(2131689630),
            tint = AppColors.primaryText,
        )
    }

    companion object {
        val Instance = CloseIconLambda()
    }
}
