/*
 * Search icon drawn in AppColors.muted with a null content description, so accessibility services
 * treat it as decorative; one stateless Instance is shared.
 */
package app.friends

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import app.ui.theme.AppColors

internal class SearchIconLambda {
    @Composable
    operator fun invoke() {
        val mIcon = Icons.Rounded.Search
        Icon(
            imageVector = mIcon,
            contentDescription = null,
            tint = AppColors.muted,
        )
    }

    companion object {
        val Instance = SearchIconLambda()
    }
}
