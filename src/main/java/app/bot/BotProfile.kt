package app.bot

/**
 * One configurable bot: a [slot], a display [name], and a [photo] image URL.
 * Empty [photo] means the bot has no photo.
 */
data class BotProfile(val slot: Int, val name: String, val photo: String) {
    /**
     * A short key used to hand this bot to the avatar system: the trimmed [photo] when it is a
     * valid image URL, else `"bot:<slot>"` with the slot clamped to 1..4.
     */
    fun avatarKey(): String =
        if (app.helpers.isValidImageUrl(photo)) photo.trim() else "bot:${slot.coerceIn(1, 4)}"
}
