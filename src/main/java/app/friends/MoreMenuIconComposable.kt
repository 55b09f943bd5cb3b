/*
 * Draws the vertical three-dot overflow icon in the theme's icon tint, with a localised content
 * description for accessibility services.
 */
package app.friends

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zalritec.khelwala.R
import app.ui.theme.AppColors

@Composable
internal fun MoreMenuIconComposable() {
    Icon(Icons.Default.MoreVert, stringResource(R.string.cd_more_options), tint = AppColors.iconTint)
}
