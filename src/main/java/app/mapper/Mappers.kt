package app.mapper

import com.zalritec.khelwala.core.network.model.BuddiesSummaryDto
import com.zalritec.khelwala.core.network.model.BuddyDto
import com.zalritec.khelwala.core.network.model.ChallengeDto
import com.zalritec.khelwala.core.network.model.EngagementDto
import com.zalritec.khelwala.core.network.model.MilestoneDto
import com.zalritec.khelwala.core.network.model.MonthDayDto
import com.zalritec.khelwala.core.network.model.MonthDto
import com.zalritec.khelwala.core.network.model.MonthGameDto
import com.zalritec.khelwala.core.network.model.OfflineResultDto
import com.zalritec.khelwala.core.network.model.StarterQuestDto
import com.zalritec.khelwala.core.network.model.StreakDayDto
import com.zalritec.khelwala.core.network.model.StreakDto
import com.zalritec.khelwala.domain.repository.Buddy
import com.zalritec.khelwala.domain.repository.BuddySummary
import com.zalritec.khelwala.domain.repository.Challenge
import com.zalritec.khelwala.domain.repository.ChallengePeriod
import com.zalritec.khelwala.domain.repository.ChallengeStatus
import com.zalritec.khelwala.domain.repository.Engagement
import com.zalritec.khelwala.domain.repository.MonthDay
import com.zalritec.khelwala.domain.repository.MonthGameStat
import com.zalritec.khelwala.domain.repository.MonthSummary
import com.zalritec.khelwala.domain.repository.StarterQuestState
import com.zalritec.khelwala.domain.repository.Streak
import com.zalritec.khelwala.domain.repository.StreakDay
import com.zalritec.khelwala.domain.repository.StreakDayState
import com.zalritec.khelwala.domain.repository.StreakMilestone
import offline.OfflineResult
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * This fixed zone decides the calendar day used for the fallback "today", whatever zone the device
 * is set to.
 */
private val zone: ZoneId = ZoneId.of("Asia/Kolkata")

/** Game codes always present in the month summary, zero-filled when missing. */
private val gameTypes = listOf("ludo", "tictactoe", "snakes", "chess", "ralsatra")

/**
 * DTO → domain mapping. Every nullable / shape field is coerced through
 * fallbacks, so a half-empty payload still renders.
 */

/** Normalize a game code (aliases → canonical codes); blank gives null. */
internal fun normalizeGameType(raw: String?): String? {
    // Trimming and lowercasing happen before alias matching, so " TTT " maps to "tictactoe".
    // Unknown codes pass through lowercased.
    val g = raw?.trim()?.lowercase() ?: return null
    if (g.isEmpty()) return null
    return when (g) {
        "tictactoe", "tic-tac-toe", "ttt" -> "tictactoe"
        "snakes", "snakes-and-ladders", "snakes-ladders" -> "snakes"
        else -> g
    }
}

fun BuddyDto.toDomain(): Buddy? {
    // A buddy without a non-blank id is dropped. Every other field falls back to a default
    // instead.
    val uid = id?.takeIf { it.isNotBlank() } ?: return null
    return Buddy(
        id = uid,
        username = buddyId ?: "",
        name = name?.takeIf { it.isNotBlank() } ?: "",
        avatar = avatar?.takeIf { it.isNotBlank() },
        currentStreak = (currentStreak ?: 0).coerceAtLeast(0),
        playedToday = playedToday ?: false,
        sharedStreak = (sharedStreak ?: 0).coerceAtLeast(0),
        sharedToday = sharedToday ?: false,
        // Only an explicit "accepted" status counts as accepted.
        accepted = status.equals("accepted", ignoreCase = true),
        // True unless the buddy sent the invite.
        mine = !invitedBy.equals("buddy", ignoreCase = true),
    )
}

// ── Streak + Engagement aggregate ────────────────────────────────────────────

private fun MilestoneDto.toDomain(): StreakMilestone? {
    // `days` is required — discard a milestone we can't place.
    val d = days ?: return null
    return StreakMilestone(
        days = d,
        xp = xp ?: 0,
        reached = reached ?: false,
        claimed = claimed ?: false,
    )
}

internal val codePattern = Regex("\"code\"\\s*:\\s*\"([A-Za-z_]+)\"")

/**
 * Map the engagement transport DTO to the domain [Engagement]. Every
 * optional field is coerced through fallbacks, so a half-empty payload
 * still renders.
 */
fun EngagementDto.toDomain(): Engagement {
    // With no usable date, today is derived from the device clock in the fixed zone, not the
    // device zone, and formatted as yyyy-MM-dd.
    val today = this.today?.takeIf { it.isNotBlank() }
        ?: Instant.ofEpochMilli(System.currentTimeMillis()).atZone(zone).toLocalDate().toString()

    // The ascending sort below matters: the nextMilestone fallback takes the first unreached
    // entry, which is then the one with the fewest days.
    val sDto = streak
    // Milestones sorted by days ascending; defensively drop unmappable ones.
    val milestones = (sDto?.milestones ?: emptyList())
        .mapNotNull { it.toDomain() }
        .sortedBy { it.days }

    // Month games → normalized codes; known codes without stats are filled
    // with zero stats ahead of the reported ones.
    val mDto = month
    val playedGames = (mDto?.games ?: emptyList()).mapNotNull { g ->
        val code = normalizeGameType(g.gameType) ?: return@mapNotNull null // drop rows without a game code
        // Negative counts from the payload are clamped to zero per game.
        MonthGameStat(
            gameType = code,
            played = (g.played ?: 0).coerceAtLeast(0),
            won = (g.won ?: 0).coerceAtLeast(0),
            minutes = (g.minutes ?: 0).coerceAtLeast(0),
        )
    }
    // Zero-filled rows come first, so distinctBy only drops later reported rows that normalize to
    // the same code. For example, "ttt" and "tictactoe" rows both become "tictactoe", and only the
    // first one is kept. The stable descending sort keeps ties in list order. Reported chess 5 and
    // ttt 3 give chess, tictactoe, ludo, snakes, ralsatra.
    val monthGames: List<MonthGameStat> = (gameTypes
        .filter { t -> playedGames.none { it.gameType == t } }
        .map { t -> MonthGameStat(t, 0, 0, 0) } + playedGames)
        // De-dupe by code, keeping first occurrence.
        .let { list -> list.distinctBy { it.gameType } }
        .sortedByDescending { it.played }

    // Freeze fields default to 2 max (at least 1) and 7 days until the next freeze.
    val streak = Streak(
        current = (sDto?.current ?: 0).coerceAtLeast(0),
        best = maxOf(sDto?.best ?: 0, sDto?.current ?: 0), // never show best < current
        playedToday = sDto?.playedToday ?: false,
        atRisk = sDto?.atRisk ?: false,
        freezes = (sDto?.freezes ?: 0).coerceAtLeast(0),
        maxFreezes = (sDto?.maxFreezes ?: 2).coerceAtLeast(1),
        nextFreezeIn = (sDto?.nextFreezeIn ?: 7).coerceAtLeast(0),
        // `date` is required — discard a day we can't place on a calendar.
        week = (sDto?.week ?: emptyList()).mapNotNull { d ->
            val dd = d.date?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            StreakDay(date = dd, state = StreakDayState.from(d.state))
        },
        milestones = milestones,
        nextMilestone = sDto?.nextMilestone?.toDomain()
            ?: milestones.firstOrNull { !it.reached }, // first un-reached milestone
    )

    // Rows without a date are dropped, so days may hold fewer entries than daysPlayed suggests.
    val month = MonthSummary(
        month = mDto?.month ?: "",
        label = mDto?.label ?: "",
        daysPlayed = (mDto?.daysPlayed ?: 0).coerceAtLeast(0),
        // `date` is required for a day cell.
        days = (mDto?.days ?: emptyList()).mapNotNull { d ->
            val dd = d.date?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            MonthDay(
                date = dd,
                played = d.played ?: false,
                frozen = d.frozen ?: false,
                games = (d.games ?: 0).coerceAtLeast(0),
            )
        },
        games = monthGames,
        // Reported totals when present; missing ones fall back to sums over
        // the games.
        totalPlayed = mDto?.totalPlayed ?: monthGames.sumOf { it.played },
        totalWon = mDto?.totalWon ?: monthGames.sumOf { it.won },
        favourite = normalizeGameType(mDto?.favourite),
    )

    // Any period other than "weekly" maps to DAILY, and any unknown status maps to IN_PROGRESS.
    val challenges = (this.challenges ?: emptyList()).mapNotNull { c ->
        val cid = c.id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null // no identity → drop
        Challenge(
            id = cid,
            code = c.code ?: "",
            // A title-less row falls back to the code, else blank.
            title = c.title?.takeIf { it.isNotBlank() } ?: c.code ?: "",
            description = c.description?.takeIf { it.isNotBlank() },
            period = if (c.period.equals("weekly", ignoreCase = true)) ChallengePeriod.WEEKLY else ChallengePeriod.DAILY,
            metric = c.metric ?: "play",
            gameType = normalizeGameType(c.gameType),
            target = (c.target ?: 1).coerceAtLeast(1), // clamp ≥ 1 (no /0)
            progress = (c.progress ?: 0).coerceAtLeast(0),
            xp = (c.xp ?: 0).coerceAtLeast(0),
            icon = c.icon?.takeIf { it.isNotBlank() },
            accent = c.accent?.takeIf { hexColorPattern.matches(it) },
            status = when (c.status?.lowercase()) {
                "claimable" -> ChallengeStatus.CLAIMABLE
                "claimed" -> ChallengeStatus.CLAIMED
                else -> ChallengeStatus.IN_PROGRESS
            },
            // ISO-8601 instant (or zoned date-time) → epoch millis;
            // null / unparsable gives null.
            endsAtMillis = c.endsAt?.let { s ->
                try {
                    // The plain "Z" instant form is tried first. A string that Instant.parse
                    // rejects, such as one with a bracketed zone id, gets a second try below.
                    Instant.parse(s).toEpochMilli()
                } catch (e: Exception) {
                    try {
                        ZonedDateTime.parse(s).toInstant().toEpochMilli()
                    } catch (e1: Exception) {
                        null
                    }
                }
            },
        )
    }

    // When the payload omits buddies, the summary still exists with zero counts and a max of 5.
    val buddy = BuddySummary(
        count = (buddies?.count ?: 0).coerceAtLeast(0),
        max = (buddies?.max ?: 5).coerceAtLeast(1), // clamp ≥ 1
        bestShared = (buddies?.bestShared ?: 0).coerceAtLeast(0),
        pendingIncoming = (buddies?.pendingIncoming ?: 0).coerceAtLeast(0),
    )

    // Quests stay null when the payload has no starterQuest object.
    val quests = starterQuest?.let { q ->
        // Normalize and dedupe won game codes.
        val won = (q.wonGames ?: emptyList())
            .mapNotNull { code -> normalizeGameType(code) }
            .distinct()
        StarterQuestState(
            wonGames = won,
            complete = q.complete ?: (won.size >= 3), // derive from wonGames.size >= 3
            claimed = q.claimed ?: false,
        )
    }

    return Engagement(
        today = today,
        streak = streak,
        month = month,
        challenges = challenges,
        buddy = buddy,
        quests = quests,
    )
}

// ── Offline results: serialize local → wire ──────────────────────────────────

fun OfflineResult.toDto(): OfflineResultDto = OfflineResultDto(
    clientId = clientId,
    gameType = gameType,
    mode = mode,
    won = won,
    players = players,
    finishedAt = Instant.ofEpochMilli(finishedAt).toString(), // ISO-8601 instant
    durationSec = durationSec,
)

/** Hoisted so every predicate call reuses one Regex. */
private val hexColorPattern = Regex("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$")
