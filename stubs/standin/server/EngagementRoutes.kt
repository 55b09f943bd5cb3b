// Stand-in for the game's server, which can't be had here: its engagement endpoints (streak, month,
// milestones, challenges, starter quest, claims, streak buddies, offline results) as the app's EngagementApi
// calls them; everything is computed from the results it holds and the claims already made.
package standin.server

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.format.TextStyle
import java.time.temporal.TemporalAdjusters
import java.util.Locale

internal fun Router.engagementRoutes(store: Store) {
    get("api/history/engagement") { call ->
        val me = call.me()
        val lang = call.query("lang") ?: "en"
        val today = store.today()
        val days = store.playedDays(me.id)
        val streak = streakOf(days, today)
        val monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        val week = (0L..6L).map { monday.plusDays(it) }.map { d ->
            val state = when {
                d in days -> "played"
                d == today -> "today"
                d.isAfter(today) -> "future"
                else -> "missed"
            }
            mapOf("date" to d.toString(), "state" to state)
        }
        val milestones = MILESTONES.map { milestoneJson(store, me.id, it, streak.best) }
        val mine = buddyPairs(store, me.id)
        val quest = starterQuest(store, me.id)
        mapOf("success" to true, "data" to mapOf(
            "today" to today.toString(), "serverTime" to Store.iso(store.now()),
            "streak" to mapOf(
                "current" to streak.current, "best" to streak.best, "playedToday" to streak.playedToday,
                "atRisk" to (!streak.playedToday && streak.current > 0), "week" to week, "milestones" to milestones,
                "nextMilestone" to milestones.firstOrNull { it["reached"] == false },
            ),
            "month" to monthJson(store, me.id, today, lang),
            "challenges" to challenges(store, me.id, lang).map { it.json },
            "buddies" to mapOf(
                "count" to mine.count { it.acceptedAt != null }, "max" to MAX_BUDDIES,
                "bestShared" to (mine.filter { it.acceptedAt != null }.maxOfOrNull { shared(store, it).current } ?: 0),
                "pendingIncoming" to mine.count { it.acceptedAt == null && it.invitee == me.id },
            ),
            "starterQuest" to mapOf("wonGames" to quest.first, "complete" to (quest.first.size >= 3), "claimed" to quest.second),
        ))
    }

    post("api/history/engagement/milestones/{days}/claim") { call ->
        val me = call.me()
        val days = call.param("days").toIntOrNull()?.takeIf { it in MILESTONES } ?: throw HttpError(404, "Milestone not found")
        if (streakOf(store.playedDays(me.id), store.today()).best < days) throw HttpError(400, "Milestone not reached")
        claim(store, me, "milestone:$days", days * XP_PER_STREAK_DAY)
    }

    post("api/history/engagement/challenges/{id}/claim") { call ->
        val me = call.me()
        val c = challenges(store, me.id, "en").firstOrNull { it.id == call.param("id") } ?: throw HttpError(404, "Challenge not found")
        if (c.progress < c.def.target) throw HttpError(400, "Challenge not complete")
        claim(store, me, "challenge:${c.id}", c.def.xp)
    }

    post("api/history/engagement/starter-quest/claim") { call ->
        val me = call.me()
        if (starterQuest(store, me.id).first.size < 3) throw HttpError(400, "Starter quest not complete")
        claim(store, me, "starter", STARTER_XP)
    }

    post("api/history/engagement/offline-results") { call ->
        val me = call.me()
        var accepted = 0
        var duplicates = 0
        var rejected = 0
        for (item in call.body["results"] as? List<*> ?: throw HttpError(400, "results is required")) {
            val r = item as? Map<*, *>
            val clientId = (r?.get("clientId") as? String)?.takeIf { it.isNotBlank() }
            val gameType = (r?.get("gameType") as? String)?.takeIf { it.isNotBlank() }
            val won = r?.get("won") as? Boolean
            val duration = (r?.get("durationSec") as? Number)?.toInt()
            val finished = (r?.get("finishedAt") as? String)?.let { runCatching { Instant.parse(it) }.getOrNull() }
            when {
                clientId == null || gameType == null || won == null || duration == null || finished == null ||
                    duration !in 0..MAX_GAME_SECONDS || finished.isAfter(store.now().plusSeconds(CLOCK_SLACK_SECONDS)) -> rejected++
                store.results.any { it.userId == me.id && it.clientId == clientId } -> duplicates++
                else -> {
                    accepted++
                    val result = if (won) "win" else "loss"
                    val player = MatchPlayer(me.id, me.displayName, me.avatar, null, if (won) 1 else 0, 0)
                    store.results += Result(
                        Store.newId(), me.id, Store.newId(), gameType, r?.get("mode") as? String ?: "offline", result,
                        if (won) 1 else 0, xpFor(result), null, duration, finished.minusSeconds(duration.toLong()), finished,
                        listOf(player), clientId,
                    )
                }
            }
        }
        mapOf("success" to true, "data" to mapOf("accepted" to accepted, "duplicates" to duplicates, "rejected" to rejected))
    }

    get("api/history/engagement/buddies") { call ->
        val me = call.me()
        mapOf("success" to true, "data" to buddyPairs(store, me.id).map { buddyJson(store, it, me.id) })
    }

    post("api/history/engagement/buddies/invite") { call ->
        val me = call.me()
        val friend = call.required("friendId")
        if (!store.areFriends(me.id, friend)) throw HttpError(403, "You can only invite friends", "NOT_FRIENDS")
        val existing = buddyPairs(store, me.id).firstOrNull { it.other(me.id) == friend }
        when {
            existing?.acceptedAt != null -> throw HttpError(409, "Already buddies", "ALREADY_BUDDIES")
            existing?.inviter == me.id -> throw HttpError(409, "Invite already pending", "ALREADY_INVITED")
            // Inviting someone whose invite is waiting for you accepts theirs.
            existing != null -> existing.acceptedAt = store.now()
        }
        val pair = existing ?: run {
            if (buddyPairs(store, me.id).size >= MAX_BUDDIES || buddyPairs(store, friend).size >= MAX_BUDDIES) {
                throw HttpError(400, "Buddy limit reached", "BUDDY_LIMIT")
            }
            BuddyPair(Store.newId(), me.id, friend, store.now()).also { store.buddies += it }
        }
        mapOf("success" to true, "data" to buddyJson(store, pair, me.id))
    }

    post("api/history/engagement/buddies/{id}/accept") { call ->
        val me = call.me()
        val pair = store.buddies.firstOrNull { it.id == call.param("id") && it.invitee == me.id && it.acceptedAt == null }
            ?: throw HttpError(404, "Invite not found", "NOT_FOUND")
        pair.acceptedAt = store.now()
        mapOf("success" to true, "data" to buddyJson(store, pair, me.id))
    }

    // Removes a buddy, withdraws an invite sent, or declines one received.
    delete("api/history/engagement/buddies/{id}") { call ->
        val me = call.me()
        if (!store.buddies.removeIf { it.id == call.param("id") && (it.inviter == me.id || it.invitee == me.id) }) {
            throw HttpError(404, "Buddy not found", "NOT_FOUND")
        }
        mapOf("success" to true, "message" to "Buddy removed")
    }
}

internal class StreakInfo(val current: Int, val best: Int, val playedToday: Boolean)

/** The run of played days ending today (or yesterday, while today is still open) and the longest run. */
internal fun streakOf(days: Set<LocalDate>, today: LocalDate): StreakInfo {
    val playedToday = today in days
    var d = if (playedToday) today else today.minusDays(1)
    var current = 0
    while (d in days) {
        current++
        d = d.minusDays(1)
    }
    var best = 0
    var run = 0
    var previous: LocalDate? = null
    for (day in days.sorted()) {
        run = if (previous != null && day == previous.plusDays(1)) run + 1 else 1
        best = maxOf(best, run)
        previous = day
    }
    return StreakInfo(current, best, playedToday)
}

private fun claim(store: Store, me: User, what: String, xp: Int): Any {
    if (!store.claims.add("${me.id}:$what")) throw HttpError(409, "Already claimed")
    me.claimedXp += xp
    return mapOf("success" to true, "data" to mapOf("xp" to xp, "totalXp" to store.totalXp(me.id), "level" to store.level(me.id)))
}

private fun milestoneJson(store: Store, userId: String, days: Int, best: Int) = mapOf(
    "days" to days, "xp" to days * XP_PER_STREAK_DAY, "reached" to (best >= days),
    "claimed" to ("$userId:milestone:$days" in store.claims),
)

private fun monthJson(store: Store, userId: String, today: LocalDate, lang: String): Map<String, Any?> {
    val first = today.withDayOfMonth(1)
    val results = store.resultsOf(userId).filter { !it.endedAt.atZone(Store.ZONE).toLocalDate().isBefore(first) }
    val perDay = results.groupingBy { it.endedAt.atZone(Store.ZONE).toLocalDate() }.eachCount()
    val games = results.groupBy { it.gameType }.map { (type, rs) ->
        mapOf("gameType" to type, "played" to rs.size, "won" to rs.count { it.result == "win" }, "minutes" to rs.sumOf { it.durationSec } / 60)
    }
    return mapOf(
        "month" to first.toString().take(7),
        "label" to first.month.getDisplayName(TextStyle.FULL, Locale.forLanguageTag(lang)) + " " + first.year,
        "daysPlayed" to perDay.size,
        "days" to (0 until today.dayOfMonth).map { first.plusDays(it.toLong()) }.map { d ->
            mapOf("date" to d.toString(), "played" to (d in perDay), "games" to (perDay[d] ?: 0))
        },
        "games" to games, "totalPlayed" to results.size, "totalWon" to results.count { it.result == "win" },
        "favourite" to results.groupingBy { it.gameType }.eachCount().maxByOrNull { it.value }?.key,
    )
}

private class ChallengeDef(val code: String, val weekly: Boolean, val wins: Boolean, val target: Int, val xp: Int, val en: String, val hi: String)

private class ChallengeState(val def: ChallengeDef, val id: String, val progress: Int, val json: Map<String, Any?>)

/** This day's and this week's challenges; an id names its period, so each period's can be claimed once. */
private fun challenges(store: Store, userId: String, lang: String): List<ChallengeState> {
    val today = store.today()
    return CHALLENGES.map { def ->
        val start = if (def.weekly) today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) else today
        val end = if (def.weekly) start.plusWeeks(1) else start.plusDays(1)
        val id = "${def.code}-$start"
        val progress = store.resultsOf(userId).count {
            !it.endedAt.atZone(Store.ZONE).toLocalDate().isBefore(start) && (!def.wins || it.result == "win")
        }
        val status = when {
            "$userId:challenge:$id" in store.claims -> "claimed"
            progress >= def.target -> "claimable"
            else -> "in_progress"
        }
        ChallengeState(def, id, progress, mapOf(
            "id" to id, "code" to def.code, "title" to if (lang == "hi") def.hi else def.en,
            "period" to if (def.weekly) "weekly" else "daily", "metric" to if (def.wins) "win" else "play",
            "target" to def.target, "progress" to minOf(progress, def.target), "xp" to def.xp, "status" to status,
            "endsAt" to Store.iso(end.atStartOfDay(Store.ZONE).toInstant()),
        ))
    }
}

/** The distinct games the user has won, and whether the starter quest was claimed. */
private fun starterQuest(store: Store, userId: String): Pair<List<String>, Boolean> =
    store.resultsOf(userId).filter { it.result == "win" }.map { it.gameType }.distinct() to ("$userId:starter" in store.claims)

private fun buddyPairs(store: Store, userId: String) = store.buddies.filter { it.inviter == userId || it.invitee == userId }

/** The streak two buddies share: days on which both played. */
private fun shared(store: Store, pair: BuddyPair): StreakInfo =
    streakOf(store.playedDays(pair.inviter) intersect store.playedDays(pair.invitee), store.today())

private fun buddyJson(store: Store, pair: BuddyPair, viewer: String): Map<String, Any?> {
    val other = store.user(pair.other(viewer))
    val theirs = streakOf(store.playedDays(pair.other(viewer)), store.today())
    val together = shared(store, pair)
    return mapOf(
        "id" to pair.id, "buddyId" to pair.other(viewer), "name" to other?.displayName, "avatar" to other?.avatar,
        "currentStreak" to theirs.current, "playedToday" to theirs.playedToday,
        "sharedStreak" to together.current, "sharedToday" to together.playedToday,
        "status" to if (pair.acceptedAt != null) "accepted" else "pending",
        "invitedBy" to if (pair.inviter == viewer) "me" else "buddy",
        "createdAt" to Store.iso(pair.createdAt), "acceptedAt" to Store.iso(pair.acceptedAt),
    )
}

private val MILESTONES = listOf(3, 7, 14, 30, 60, 100)
private const val XP_PER_STREAK_DAY = 10
private const val STARTER_XP = 100
private const val MAX_BUDDIES = 5
private const val MAX_GAME_SECONDS = 24 * 3600
private const val CLOCK_SLACK_SECONDS = 600L
private val CHALLENGES = listOf(
    ChallengeDef("play_3", weekly = false, wins = false, target = 3, xp = 30, en = "Play 3 games", hi = "3 गेम खेलें"),
    ChallengeDef("win_1", weekly = false, wins = true, target = 1, xp = 20, en = "Win a game", hi = "एक गेम जीतें"),
    ChallengeDef("play_15", weekly = true, wins = false, target = 15, xp = 100, en = "Play 15 games this week", hi = "इस हफ़्ते 15 गेम खेलें"),
)
