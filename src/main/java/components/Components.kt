package components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.game.KwCard
import app.ui.game.KwHeroHeader
import app.ui.game.KwSpinner
import app.ui.game.rememberTick
import app.ui.theme.Dimens
import app.ui.theme.Spacing

// The screens' shared components under the names the match-search and room screens call, on the
// primitives of app/ui/game (ChunkyButton, KwCard, KwSpinner, KwHeroHeader).

/** A full button: [ChunkyButton] in the primary style unless another [style] is given. */
@Composable
fun AppButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ButtonStyle = ButtonStyle.Primary,
    icon: ImageVector? = null,
) = ChunkyButton(text = text, onClick = onClick, modifier = modifier, style = style, icon = icon)

/** The button styles, as [ALEPrimaryButton] takes them. */
typealias ALEButtonStyle = ButtonStyle

/** The screen's main button; [icon] is drawn after the label, a spinner replaces it while [isLoading]. */
@Composable
fun ALEPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ALEButtonStyle = ButtonStyle.Primary,
    icon: (@Composable () -> Unit)? = null,
    isLoading: Boolean = false,
    height: Dp = Dimens.chunkyHeight,
) = ChunkyButton(text = text, onClick = onClick, modifier = modifier, style = style, trailing = icon, height = height, loading = isLoading)

@Composable
fun ALECard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) = KwCard(modifier = modifier, content = content)

@Composable
fun ALELoader() = KwSpinner()

/** The screen's header: title, back and an optional subtitle. */
@Composable
fun ALEScreenScaffold(title: String, onBack: () -> Unit, subtitle: String? = null) = KwHeroHeader(title, onBack, subtitle)

/** A card that is chosen by a tap; [contentDescription] names it for accessibility. */
@Composable
fun ALESelectableCard(
    onClick: () -> Unit,
    modifier: Modifier,
    brush: Brush,
    color: Color,
    shape: Shape,
    borderWidth: Dp,
    borderColor: Color,
    contentDescription: String,
    content: @Composable () -> Unit,
) {
    val feedback = rememberClickFeedback()
    Box(
        modifier = modifier
            .clip(shape)
            .background(brush)
            .background(color.copy(alpha = 0.6f))
            .border(borderWidth, borderColor, shape)
            .clickable(role = Role.RadioButton) { feedback(); onClick() }
            .semantics { this.contentDescription = contentDescription }
            .padding(Spacing.sm),
        contentAlignment = Alignment.Center,
    ) { content() }
}

/** True on narrow screens (under 360 dp wide). */
@Composable
fun isCompactWidth(): Boolean = LocalConfiguration.current.screenWidthDp < 360

/** The click's haptic tick. */
@Composable
fun rememberClickFeedback(): () -> Unit = rememberTick()
