package app.bot

/** Persistence form of a [BotProfile]: a single tab-separated line. */
object ProfileSerializer : (BotProfile) -> String {
    /**
     * Fields are sanitized so parseRoster splits each line back into exactly these three fields.
     */
    override fun invoke(p: BotProfile): String = "${p.slot}\t${BotRoster.sanitize(p.name)}\t${BotRoster.sanitize(p.photo)}"
}
