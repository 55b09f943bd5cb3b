package app.ui.game

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import reaction.EmojiChannel
import reaction.EmojiGate

/**
 * SharedPreferences file that holds the emoji "muted" flag.
 */
private const val KW_EMOJI_PREFS = "kw_emoji"

class EmojiChatState(
    val context: Context,
    val myUserId: String,
    val channel: EmojiChannel,
) {

    val reactions: SnapshotStateList<Any?> = mutableStateListOf()
    val recentEmojis: SnapshotStateMap<Any?, Any?> = mutableStateMapOf()

    val emojiPicker = EmojiGate()

    var lastSeenAt: Long = 0

    /** Starts from the "muted" flag stored in SharedPreferences. */
    val mutedState: MutableState<Boolean> = mutableStateOf(
        context.getSharedPreferences(KW_EMOJI_PREFS, Context.MODE_PRIVATE).getBoolean("muted", false)
    )
    /**
     * Nothing in this class writes the flag back to SharedPreferences.
     */
    val muted: Boolean get() = mutedState.value

    val pickerVisible: MutableState<Boolean> = mutableStateOf(false)
}
