package reaction

import androidx.annotation.StringRes
import com.zalritec.khelwala.R

/**
 * A reaction a player can send in an online game: [id] is what `emoji/send {emojiId}` carries, [emoji] the glyph
 * (null for a text reaction, shown by its [label]), [label] its name for screen readers.
 */
enum class Emoji(val id: String, val emoji: String?, @StringRes val label: Int) {
    Laugh("laugh", "\uD83D\uDE02", R.string.emoji_laugh),
    Cool("cool", "\uD83D\uDE0E", R.string.emoji_cool),
    Heart("heart", "\u2764\uFE0F", R.string.emoji_heart),
    Dice("dice", "\uD83C\uDFB2", R.string.emoji_dice),
    Clap("clap", "\uD83D\uDC4F", R.string.emoji_clap),
    Thinking("thinking", "\uD83E\uDD14", R.string.emoji_thinking),
    GoodGame("good_game", null, R.string.emoji_good_game),
    WellPlayed("well_played", null, R.string.emoji_well_played);

    companion object {
        /** The glyphs of the picker's grid. */
        val all: List<Emoji> get() = entries.filter { it.emoji != null }

        /** The text reactions, shown as chips under the grid. */
        val animated: List<Emoji> get() = entries.filter { it.emoji == null }

        fun byId(id: String): Emoji? = entries.firstOrNull { it.id == id }
    }
}
