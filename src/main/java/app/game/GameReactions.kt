package app.game

import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.EmojiChatButton
import app.ui.game.EmojiBubbleLayer
import app.ui.game.rememberEmojiReactions
import app.ui.theme.AppTheme
import com.badlogic.gdx.backends.android.AndroidApplication
import reaction.EmojiChannel

/**
 * The reactions of the libGDX game activities' online games, over the board: the chess step's Compose picker
 * (the reaction button at the bottom start) and the bubbles of what the room sends, on the room's [channel].
 */
fun addReactions(host: AndroidApplication, root: FrameLayout, channel: EmojiChannel, userId: String) {
    root.addView(ComposeView(host).apply {
        setContent {
            AppTheme {
                val state = rememberEmojiReactions(channel, userId)
                EmojiBubbleLayer(state)
                if (state != null) Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomStart) {
                    EmojiChatButton(state) { Text("\uD83D\uDE00", fontSize = 28.sp) }
                }
            }
        }
    }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
}
