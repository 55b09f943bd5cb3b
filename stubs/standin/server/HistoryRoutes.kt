// Stand-in for the game's server, which can't be had here: its history endpoints (game history, match
// details, statistics, the leaderboard) as the app's HistoryApi, GameApi and LeaderboardApi call them;
// everything is computed from the results it holds (finished rooms and uploaded offline results).
package standin.server

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

internal fun Router.historyRoutes(store: Store) {
    // HistoryApi names this path on an absolute host; the same path is served here.
    get("api/game/history") { call ->
        val me = call.me()
        val offset = call.queryInt("offset", 0).coerceAtLeast(0)
        val limit = call.queryInt("limit", 20).coerceIn(1, 100)
        val from = call.query("startDate")?.let { day(it) }
        val to = call.query("endDate")?.let { day(it) }
        val wanted = call.query("result")?.lowercase()?.let { mapOf("won" to "win", "lost" to "loss")[it] ?: it }
        val all = store.resultsOf(me.id).sortedByDescending { it.endedAt }.filter { r ->
            val d = r.endedAt.atZone(Store.ZONE).toLocalDate()
            (call.query("mode") == null || r.mode.equals(call.query("mode"), ignoreCase = true)) &&
                (wanted == null || r.result == wanted) && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))
        }
        val games = all.drop(offset).take(limit).map { r ->
            val players = r.players.map { playerJson(it) }
            mapOf(
                "id" to r.id, "matchId" to r.matchId, "userId" to r.userId, "mode" to r.mode, "result" to r.result,
                "placement" to r.placement, "opponent" to r.players.firstOrNull { it.userId != me.id }?.let { playerJson(it) },
                "players" to players, "duration" to r.durationSec, "startedAt" to Store.iso(r.startedAt),
                "endedAt" to Store.iso(r.endedAt), "finishedAt" to Store.iso(r.endedAt), "createdAt" to Store.iso(r.endedAt),
                "gameType" to r.gameType, "xpEarned" to r.xp, "score" to r.score,
            )
        }
        mapOf(
            "games" to games, "total" to all.size, "hasMore" to (offset + games.size < all.size),
            "pagination" to mapOf("page" to offset / limit + 1, "limit" to limit, "total" to all.size, "totalPages" to (all.size + limit - 1) / limit),
        )
    }

    get("api/history/games/{matchId}") { call ->
        val me = call.me()
        val id = call.param("matchId")
        val r = store.resultsOf(me.id).firstOrNull { it.matchId == id || it.id == id } ?: throw HttpError(404, "Match not found")
        val winner = r.players.firstOrNull { it.placement == 1 }
        mapOf("success" to true, "data" to mapOf(
            "id" to r.matchId, "mode" to r.mode, "status" to "finished",
            "winner" to winner?.let { mapOf("userId" to it.userId, "displayName" to (it.name ?: "Player")) },
            "players" to r.players.map {
                mapOf("userId" to it.userId, "displayName" to (it.name ?: "Player"), "color" to (it.color ?: ""), "placement" to it.placement, "score" to it.score)
            },
            "stats" to mapOf("duration" to r.durationSec),
            "startedAt" to Store.iso(r.startedAt), "endedAt" to Store.iso(r.endedAt),
        ))
    }

    get("api/history/stats") { call ->
        val me = call.me()
        val mine = store.resultsOf(me.id)
        val won = mine.count { it.result == "win" }
        val streak = streakOf(store.playedDays(me.id), store.today())
        val byMode = mine.groupBy { it.mode }.mapValues { (_, rs) -> mapOf("played" to rs.size, "won" to rs.count { it.result == "win" }) }
        mapOf("success" to true, "data" to mapOf(
            "gamesPlayed" to mine.size, "gamesWon" to won, "gamesLost" to mine.count { it.result == "loss" },
            "winRate" to Store.percent(won, mine.size), "totalScore" to mine.sumOf { it.score ?: 0 },
            "currentStreak" to streak.current, "bestStreak" to streak.best,
            "averageGameDuration" to if (mine.isEmpty()) 0 else mine.sumOf { it.durationSec } / mine.size,
            "favoriteMode" to mine.groupingBy { it.mode }.eachCount().maxByOrNull { it.value }?.key,
            "byMode" to byMode,
        ))
    }

    // GameApi's older history: pages from 1, modes as "2P"/"4P".
    get("api/games/history") { call ->
        val me = call.me()
        val page = call.queryInt("page", 1).coerceAtLeast(1)
        val limit = call.queryInt("limit", 20).coerceIn(1, 100)
        val mode = call.query("mode")
        val list = store.resultsOf(me.id).sortedByDescending { it.endedAt }
            .filter { mode == null || it.mode.equals(mode, ignoreCase = true) }
            .drop((page - 1) * limit).take(limit).map { gameJson(it) }
        mapOf("success" to true, "data" to list)
    }

    get("api/games/history/{gameId}") { call ->
        val id = call.param("gameId")
        val r = store.resultsOf(call.me().id).firstOrNull { it.matchId == id || it.id == id } ?: throw HttpError(404, "Game not found")
        mapOf("success" to true, "data" to gameJson(r))
    }

    get("api/game/leaderboard") { call ->
        val me = call.me()
        val period = call.query("period") ?: "weekly"
        val limit = call.queryInt("limit", 50).coerceIn(1, 100)
        val today = store.today()
        val since: LocalDate? = when (period) {
            "weekly" -> today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            "monthly" -> today.withDayOfMonth(1)
            "all" -> null
            else -> throw HttpError(400, "Invalid period")
        }
        val xp = store.results.filter { since == null || !it.endedAt.atZone(Store.ZONE).toLocalDate().isBefore(since) }
            .groupBy { it.userId }.mapValues { (_, rs) -> rs.sumOf { it.xp } }
        val ranked = xp.entries.filter { it.value > 0 && store.user(it.key) != null }
            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
        fun entry(userId: String, rank: Int): Map<String, Any?> {
            val u = store.user(userId)!!
            return mapOf(
                "rank" to rank, "userId" to u.id, "displayName" to u.displayName, "avatar" to u.avatar,
                "level" to store.level(u.id), "xp" to (xp[u.id] ?: 0), "isMe" to (u.id == me.id),
            )
        }
        val myRank = ranked.indexOfFirst { it.key == me.id }.let { if (it >= 0) it + 1 else ranked.size + 1 }
        mapOf("success" to true, "data" to mapOf(
            "period" to period,
            "entries" to ranked.take(limit).mapIndexed { i, e -> entry(e.key, i + 1) },
            "me" to entry(me.id, myRank),
        ))
    }
}

private fun playerJson(p: MatchPlayer): Map<String, Any?> = mapOf(
    "userId" to p.userId, "displayName" to p.name, "avatar" to p.avatar, "placement" to p.placement,
    "color" to p.color, "score" to p.score,
)

private fun gameJson(r: Result): Map<String, Any?> = mapOf(
    "id" to r.matchId, "mode" to r.mode, "result" to r.result, "playedAt" to r.endedAt.toEpochMilli(),
    "winnerId" to r.players.firstOrNull { it.placement == 1 }?.userId,
    "players" to r.players.map { mapOf("userId" to it.userId, "displayName" to it.name, "avatar" to it.avatar, "color" to it.color, "score" to it.score) },
)

/** A date filter: a plain date or an instant. */
private fun day(text: String): LocalDate = try {
    LocalDate.parse(text.take(10))
} catch (e: Exception) {
    try {
        Instant.parse(text).atZone(Store.ZONE).toLocalDate()
    } catch (e2: Exception) {
        throw HttpError(400, "Invalid date")
    }
}
