package app.ui.game

/**
 * Callbacks of the emoji reactions.
 *
 * [kind] = [KIND_USER_ID_FILTER]: tells whether a [FeedItem] comes from
 * another user (`it.userId != owner.userId`);
 * any other kind toggles the mute state, stores it under "muted" in the
 * "kw_emoji" preferences and, when now muted, removes the reactions of
 * other users.
 */
class MuteToggleLambda(
    private val owner: EmojiChatState,
    private val kind: Int
) : (Any?) -> Any {
    override fun invoke(o: Any?): Any = when (kind) {
        // o must be a FeedItem, or the cast throws.
        KIND_USER_ID_FILTER -> (o as FeedItem).userId != owner.userId
        else -> {
            // The toggle runs before saving, so the stored value is the new state.
            owner.mutedState.value = !owner.isMuted()
            owner.context
                .getSharedPreferences("kw_emoji", android.content.Context.MODE_PRIVATE)
                .edit().putBoolean("muted", owner.isMuted()).apply()
            // Only muting removes reactions. Unmuting leaves them as they are and never restores
            // removed ones.
            if (owner.isMuted()) {
                @Suppress("UNCHECKED_CAST")
                owner.reactions.removeAll(MuteToggleLambda(owner, KIND_USER_ID_FILTER) as (FeedItem) -> Boolean)
            }
            Unit
        }
    }

    companion object {
        /** Filter that matches reactions of other users. */
        private const val KIND_USER_ID_FILTER: Int = 0
    }
}
