package reaction

/** What a game's room client offers the reaction picker: sending a reaction and hearing the room's. */
interface EmojiChannel {
    fun sendEmoji(emoji: Emoji)

    /** [listener] gets each reaction the room sends (the player's own included); null stops them. */
    fun setOnEmoji(listener: ((EmojiReaction) -> Unit)?)
}
