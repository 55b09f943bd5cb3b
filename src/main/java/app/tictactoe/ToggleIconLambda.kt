/*
 * A round button with the emoji-emotions icon and the localized toggle_emotes content description.
 */
package app.tictactoe

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EmojiEmotions
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zalritec.khelwala.R
import games.voice.RoundButton

/**
 * The button keeps no state; each click only invokes the caller's toggle.
 */
internal val toggleEmotesButton: @Composable (toggle: () -> Unit) -> Unit = { toggle ->
    RoundButton(
        icon = Icons.Rounded.EmojiEmotions,
        contentDescription = stringResource(R.string.toggle_emotes),
        onClick = toggle,
    )
}
