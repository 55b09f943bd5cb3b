package feature.history.ui

import java.time.Instant

/** How a listed game was played. */
enum class GameMode { TWO_PLAYER, FOUR_PLAYER, AI }

/** The day group a history card falls under; a dated group is a [HistoryDateKey]. */
sealed interface Group {
    data object Today : Group
    data object Yesterday : Group
    data object Unknown : Group
}

/** The result filter of the history screen. */
enum class ResultFilter { ALL, WIN, LOSS }

/** Counts over every loaded game, whatever the filters. */
data class HistorySummary(val total: Int, val wins: Int, val losses: Int)

/** One face in a card's opponent stack. */
data class OpponentAvatar(val avatar: String?, val name: String?)

/** Epoch millis of an ISO-8601 instant such as "2024-05-01T10:00:00.000Z", or null. */
fun parseIsoMillis(iso: String?): Long? =
    iso?.takeIf { it.isNotBlank() }?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }
