/*
 * Draws one selectable mode option inside a box. A canvas fills the space above a text label, and
 * a check badge sits in the top-end corner when the option is selected. The canvas drawing is
 * handed to IndexedLambda with the values list and index 9.
 */
package matchsearch

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import app.friends.IndexedLambda
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography

class ModeChoiceContent(
    private val label: String,
    private val values: List<Any>,
    private val selected: Boolean,
) {
    /**
     * Declared on BoxScope because the badge needs align, which only exists inside a Box; the
     * column and the badge overlap as children of that box.
     */
    @Composable
    fun BoxScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(Spacing.medium),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                onDraw = IndexedLambda(values, 9),
            )
            Text(
                text = label,
                style = Typography.body,
                color = AppColors.text,
            )
        }

        // When the option is not selected nothing is drawn over it, so in this code the badge is
        // the only sign of selection.
        if (selected) {
            Icon(
                imageVector = Icons.Rounded.Check,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(Spacing.small)
                    .size(Dimens.iconSize)
                    .clip(CircleShape)
                    .background(AppColors.primary)
                    .padding(Spacing.xsmall),
                tint = AppColors.accent,
            )
        }
    }
}
