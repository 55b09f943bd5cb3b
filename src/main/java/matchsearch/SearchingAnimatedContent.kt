/*
 * Builds the content shown inside an animated visibility block while a search runs. It stacks a
 * centred heading above a full-width primary button with a robot icon, with medium gaps between
 * them. Both texts come from string resources. The button's click goes to the given onCancel
 * invoker, so the caller decides what pressing it does. Because the lambda has
 * AnimatedVisibilityScope as its receiver, it can only be used inside an AnimatedVisibility block.
 */
package matchsearch

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SmartToy
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.game.SwitchInvoker
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography

internal fun SearchingAnimatedContent(onCancel: SwitchInvoker): @Composable AnimatedVisibilityScope.() -> Unit = {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            stringResource(2131689994),
            color = AppColors.textPrimary,
            textAlign = TextAlign.Center,
            style = Typography.heading
        )
        Spacer(Modifier.height(Spacing.medium))
        // The button fills the column width so it lines up with the centred heading above it.
        ChunkyButton(
            stringResource(2131689987),
            onCancel,
            Modifier.fillMaxWidth(),
            ButtonStyle.Primary,
            Icons.Rounded.SmartToy
        )
        // The trailing spacer keeps a medium gap below the button as well as above it.
        Spacer(Modifier.height(Spacing.medium))
    }
}
