package app.ui.game

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import reaction.Emoji
import reaction.EmojiChannel
import reaction.EmojiGate
import reaction.EmojiReaction

/**
 * SharedPreferences file that holds the emoji "muted" flag.
 */
private const val KW_EMOJI_PREFS = "kw_emoji"

class EmojiChatState(
    val context: Context,
    val userId: String,
    val channel: EmojiChannel,
) {

    val reactions: SnapshotStateList<FeedItem> = mutableStateListOf()
    val recentEmojis: SnapshotStateMap<String, Rect> = mutableStateMapOf()

    val emojiPicker = EmojiGate()

    var lastSeenAt: Long = 0

    /** Starts from the "muted" flag stored in SharedPreferences. */
    val mutedState: MutableState<Boolean> = mutableStateOf(
        context.getSharedPreferences(KW_EMOJI_PREFS, Context.MODE_PRIVATE).getBoolean("muted", false)
    )
    /**
     * Nothing in this class writes the flag back to SharedPreferences.
     */
    fun isMuted(): Boolean = mutedState.value

    val pickerVisible: MutableState<Boolean> = mutableStateOf(false)

    /** The room's reactions reach [addReaction] on the main thread, whatever thread the channel hears them on. */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        channel.setOnEmoji { reaction -> mainHandler.post { addReaction(reaction) } }
    }

    fun addReaction(r: EmojiReaction) {
        // Muting hides other users' reactions but always keeps the local user's own.
        if (!isMuted() || r.userId == userId) {
            // Caps the feed at 6 by dropping the oldest entry first.
            if (reactions.size >= 6) reactions.removeAt(0)
            // The current lastSeenAt becomes the item id, then it is incremented for
            // the next item.
            reactions.add(FeedItem(lastSeenAt++, r.userId, r.reaction))
        }
    }

    fun sendEmoji(emoji: Emoji) = SendEmojiAction(this, emoji, 0).invoke()

    /** Flips the mute, saved in "kw_emoji" (see [MuteToggleLambda]). */
    fun toggleMute() {
        MuteToggleLambda(this, 1).invoke(null)
    }

    /** Where [userId]'s seat is on screen, for their bubbles to rise from. */
    fun setAnchor(userId: String, coordinates: LayoutCoordinates) {
        recentEmojis[userId] = coordinates.boundsInWindow()
    }

    /** Stops hearing the channel; reactions already posted are dropped. */
    fun dispose() {
        channel.setOnEmoji(null)
        mainHandler.removeCallbacksAndMessages(null)
    }
}
