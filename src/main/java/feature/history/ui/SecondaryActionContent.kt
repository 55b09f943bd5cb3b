/*
 * Renders the empty-filtered action button, twice the hero icon width with a trailing clear icon,
 * and passes clicks straight to the supplied callback.
 */
package feature.history.ui

import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.game.ChunkyButton
import app.ui.theme.Dimens
import com.zalritec.khelwala.R

class SecondaryActionContent(
    private val onClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // No style is passed, so ChunkyButton's default style applies, and the text labels the
        // icon.
        ChunkyButton(
            stringResource(R.string.history_empty_filtered_action),
            onClick,
            modifier = Modifier.width(Dimens.heroIconSize * 2),
            trailing = { Icon(Icons.Default.Clear, contentDescription = null) },
        )
    }
}
