/*
 * Lays out a hero header row: an optional back button, then a title with an optional subtitle that
 * fills the free width, then the caller's content at the row's end. Invoking it takes a
 * ColumnScope as its argument.
 */
package app.ui.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.R
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography

class HeroHeaderContent(
    private val onBack: (() -> Unit)?,
    private val content: @Composable RowScope.() -> Unit,
    private val title: String,
    private val subtitle: String?
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When onBack is null, neither the button nor its spacer is drawn, so the title starts
            // at the row's left edge.
            if (onBack != null) {
                RoundIconButton(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    stringResource(R.string.action_back),
                    onBack,
                )
                Spacer(Modifier.width(Spacing.small))
            }
            // Weight 1f gives the text column all the width left after the button and the trailing
            // content, which pushes that content to the right end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                // A single line with an ellipsis keeps a long title from wrapping and making the
                // header taller. The subtitle has no such limit.
                Text(
                    text = title,
                    color = AppColors.heroTitle,
                    style = Typography.titleStyle,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        color = AppColors.heroSubtitle,
                        style = Typography.subtitleStyle
                    )
                }
            }
            content()
        }
    }
}
