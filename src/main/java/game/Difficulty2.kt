package game

/**
 * Tier of a mind-game bot, in rising strength; BotRoster.BOTS lists four bots per tier, two
 * for MASTER. The rating range is that of the tier's bots.
 */
enum class Difficulty2 {
    NOVICE,
    AMATEUR,
    EXPERT,
    MASTER;

    val minRating: Int get() = BotRoster.botsByTier(this).minOf { it.rating }
    val maxRating: Int get() = BotRoster.botsByTier(this).maxOf { it.rating }
}
