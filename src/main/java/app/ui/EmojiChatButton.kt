/*
 * Wraps the caller's content in one tappable, labelled box and hands it to EmojiReactionHost,
 * which owns the picker's open state and supplies the tap handler.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import app.ui.game.EmojiChatState
import app.ui.game.EmojiReactionHost
import com.zalritec.khelwala.R

/** A player bar's reaction button: [content] opens and closes the reaction picker of [state]. */
@Composable
fun EmojiChatButton(state: EmojiChatState, content: @Composable () -> Unit) {
    // Read here in composition, because the semantics block below is not composable and can only
    // capture the finished string.
    val description = stringResource(R.string.emoji_panel_fab_desc)
    // The whole box is the tap target for onPlusTap, so taps anywhere on the content toggle the
    // picker.
    EmojiReactionHost(state) { onPlusTap ->
        Box(
            Modifier.clickable(onClick = onPlusTap).semantics { contentDescription = description },
            contentAlignment = Alignment.Center,
        ) { content() }
    }
}
