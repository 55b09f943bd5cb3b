/*
 * Shows a round emoji button, labelled with the localized reactions-toggle string, that calls
 * toggle when pressed.
 */
package app.chess

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EmojiEmotions
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zalritec.khelwala.R
import games.voice.RoundButton

object EmojiToggleComposable {
    @Composable
    operator fun invoke(toggle: () -> Unit) {
        RoundButton(Icons.Rounded.EmojiEmotions, stringResource(R.string.toggle_reactions), toggle)
    }
}
