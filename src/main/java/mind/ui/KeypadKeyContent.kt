/*
 * Draws the face of one keypad key, choosing it by the key character. '<' becomes a rounded
 * backspace icon in the accent tint, 'S' becomes accent-colored label text, and any other
 * character becomes title-sized label text in the key text color. KeypadKeyHandler uses the same
 * characters to route taps.
 */
package mind.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Backspace
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Typography

class KeypadKeyContent(private val key: Char, private val label: String) :
    @Composable Function3<BoxScope, Composer, Int, Unit> {
    @Composable
    override fun `invoke`(scope: BoxScope, composer: Composer, changed: Int) {
        // This key shows no text, so the label is used as the icon's content description for
        // accessibility services.
        if (key == '<') {
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.Backspace,
                contentDescription = label,
                modifier = Modifier.size(Dimens.iconSize),
                tint = AppColors.accent
            )
        } else if (key == 'S') {
            // KeypadKeyHandler sends this key to onClear instead of onKey.
            Text(text = label, color = AppColors.accent, style = Typography.label)
        } else {
            Text(text = label, color = AppColors.keyText, style = Typography.title)
        }
    }
}
