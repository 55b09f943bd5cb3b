package app.bot

/**
 * The roster of seat-filler bots.
 *
 * The built-in [DEFAULTS] are used until a cached or fetched roster is applied.
 */
object BotRoster {

    /**
     * Built-in bots, used until a roster is applied and whenever a roster is empty.
     */
    val DEFAULTS = listOf(
        BotProfile(1, "Raju", ""),
        BotProfile(2, "Pinky", ""),
        BotProfile(3, "Chotu", ""),
        BotProfile(4, "Golu", ""),
    )

    /**
     * The bots currently applied. Seeded with [DEFAULTS] and replaced when a cached
     * or freshly-fetched roster is applied.
     */
    @Volatile
    var current: List<BotProfile> = DEFAULTS

    /**
     * Replaces tab and line-break characters with spaces so a value can never break the
     * tab-separated line format.
     */
    fun sanitize(value: String): String = value.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ')

    /**
     * Assigns a bot to every `true` slot in [isBot], cycling the [roster]; `false` slots get `null`.
     * Bots past the roster size are repeated with the pass number added to the name (see [pickBot]).
     */
    internal fun assignBots(
        isBot: List<Boolean>,
        roster: List<BotProfile>,
    ): ArrayList<BotProfile?> {
        val out = ArrayList<BotProfile?>(isBot.size)
        var i = 0
        // The output has one entry per input slot, in the same order.
        for (isBotSlot in isBot) {
            out.add(
                if (isBotSlot) {
                    // Only bot seats advance the index, so human seats never skip roster entries.
                    pickBot(i, roster).also { i++ }
                } else {
                    null
                },
            )
        }
        return out
    }

    /**
     * Parses the tab-separated lines written by [ProfileSerializer]. Lines without a numeric slot
     * or a name are skipped; a null or blank input gives an empty list.
     */
    fun parseRoster(raw: String?): List<BotProfile> {
        if (raw.isNullOrBlank()) return emptyList()
        val out = mutableListOf<BotProfile>()
        raw.lines().forEach { line ->
            val p = line.split('\t')
            // A missing or non-numeric slot drops the line. Fields after the third are ignored.
            val slot = p.getOrNull(0)?.trim()?.toIntOrNull()
            val name = p.getOrNull(1)?.trim().orEmpty()
            // photo may be empty.
            val photo = p.getOrNull(2)?.trim().orEmpty()
            if (slot != null && name.isNotEmpty()) out.add(BotProfile(slot, name, photo))
        }
        return out
    }

    /**
     * Picks the bot for the [seatIndex]-th bot seat, cycling [roster] ([DEFAULTS] when it is empty).
     * On every pass after the first the name gets the pass number appended.
     */
    internal fun pickBot(
        seatIndex: Int,
        roster: List<BotProfile>,
    ): BotProfile {
        // An empty roster falls back to DEFAULTS, so pool.size is never zero below.
        val pool = roster.ifEmpty { DEFAULTS }
        // Negative indices map to the first bot.
        val safeIndex = if (seatIndex < 0) 0 else seatIndex
        val base = pool[safeIndex % pool.size]
        // Example: with 4 bots, seatIndex 5 gives pool[1] on pass 1, named "Pinky 2".
        val pass = safeIndex / pool.size
        return if (pass == 0) base else base.copy(name = "${base.name} ${pass + 1}")
    }

    /**
     * Keeps bots with a slot in 1..4 and a non-blank name, one per slot, sorted by slot; trims names
     * to at most 24 characters and clears invalid photo URLs. Falls back to [DEFAULTS] when none remain.
     */
    fun dedupe(profiles: List<BotProfile>): List<BotProfile> =
        profiles
            .filter { it.slot in 1..4 && it.name.isNotBlank() }
            .distinctBy { it.slot }
            .sortedBy { it.slot }
            .map {
                // distinctBy keeps the first profile per slot in input order. Names are trimmed
                // before take(24), so surrounding spaces do not count.
                it.copy(
                    name = it.name.trim().take(24),
                    photo = if (app.helpers.isValidImageUrl(it.photo)) it.photo.trim() else "",
                )
            }.ifEmpty { DEFAULTS }
}
