/*
 * Immutable record of one user's emoji reaction from a seat, with timestamp.
 */
package reaction

data class EmojiReaction(
    val userId: String,
    val seat: Int,
    val color: String,
    val reaction: Emoji,
    val ts: Long,
)
