// Stand-in for the game's server, which can't be had here: what the local stand-in server holds in memory
// (users, tokens, friends, rooms, results, engagement, notifications, settings) and the JSON it makes of them.
package standin.server

import java.security.SecureRandom
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

internal class User(val id: String, val deviceId: String, var displayName: String?, val createdAt: Instant) {
    var updatedAt: Instant = createdAt
    /** A picture's URL: one the app named, or this server's own for an uploaded picture. */
    var avatar: String? = null
    var avatarBytes: ByteArray? = null
    var avatarType: String = "image/jpeg"
    var lastSeen: Instant? = null
    /** Push tokens registered for this user's devices. */
    val pushTokens = linkedSetOf<String>()
    /** XP from claims (milestones, challenges, the starter quest); results' XP is summed from history. */
    var claimedXp = 0
}

internal class Token(val userId: String, var expiresAt: Instant)

internal class Friendship(val id: String, val a: String, val b: String, val since: Instant) {
    fun other(userId: String) = if (a == userId) b else a
}

internal class FriendRequest(val id: String, val from: String, val to: String, val createdAt: Instant)

internal class Report(val id: String, val reporter: String, val reported: String, val reason: String, val note: String?, val roomId: String?, val at: Instant)

internal class GameInvite(
    val id: String, val from: String, val to: String, val roomId: String?, val roomCode: String?,
    val gameType: String?, val gameMode: String?, val createdAt: Instant, val expiresAt: Instant,
) {
    var status = "pending"
}

internal class Seat(val userId: String, val name: String?, val avatar: String?, val color: String, val isAI: Boolean = false)

internal class Room(
    val id: String, val code: String, val mode: String, val gameType: String, val capacity: Int,
    val duration: Int, val createdAt: Instant,
) {
    val players = mutableListOf<Seat>()
    var status = "waiting"
    var startedAt: Instant? = null
    var endedAt: Instant? = null
}

internal class QueueEntry(val userId: String, val mode: String, val gameType: String, val since: Instant)

/** One finished game as a player saw it; online rooms give one per player, offline results one. */
internal class Result(
    val id: String, val userId: String, val matchId: String, val gameType: String, val mode: String,
    val result: String, val placement: Int, val xp: Int, val score: Int?, val durationSec: Int,
    val startedAt: Instant, val endedAt: Instant, val players: List<MatchPlayer>, val clientId: String? = null,
)

internal class MatchPlayer(val userId: String, val name: String?, val avatar: String?, val color: String?, val placement: Int, val score: Int)

internal class BuddyPair(val id: String, val inviter: String, val invitee: String, val createdAt: Instant) {
    var acceptedAt: Instant? = null
    fun other(userId: String) = if (inviter == userId) invitee else inviter
}

internal class Notice(
    val id: String, val title: String, val message: String, val type: String, val audience: String,
    val priority: Int, val actionUrl: String?, val actionText: String?, val createdAt: Instant,
)

internal class Store(var clock: Clock) {
    /** The server's own address, for the URLs it hands out (uploaded avatars). */
    var baseUrl: String = ""

    val users = LinkedHashMap<String, User>()
    val access = HashMap<String, Token>()
    val refresh = HashMap<String, Token>()
    val friendships = mutableListOf<Friendship>()
    val requests = mutableListOf<FriendRequest>()
    /** blocker id to the ids they block. */
    val blocks = HashMap<String, MutableSet<String>>()
    val reports = mutableListOf<Report>()
    val invites = mutableListOf<GameInvite>()
    val rooms = LinkedHashMap<String, Room>()
    val queue = mutableListOf<QueueEntry>()
    /** Quick-match results not yet cancelled: user id to room id. */
    val matched = HashMap<String, String>()
    val results = mutableListOf<Result>()
    val claims = HashSet<String>()
    val buddies = mutableListOf<BuddyPair>()
    val notices = mutableListOf<Notice>()
    val reads = HashSet<String>()
    val clicks = HashMap<String, Int>()
    val appConfig = LinkedHashMap<String, Any?>()
    val gameConfig = LinkedHashMap<String, Any?>()
    /** The game socket's open connections and room channels. */
    val sockets = Sockets(this)
    /** Signs the TURN credentials handed out with the ICE servers. */
    val turnSecret = ByteArray(20).also { random.nextBytes(it) }

    fun now(): Instant = clock.instant()

    fun today(): LocalDate = now().atZone(ZONE).toLocalDate()

    fun user(id: String): User? = users[id]

    /** The user a token belongs to, while it is unexpired and the user exists. */
    fun userByToken(token: String?): User? {
        val t = token?.let { access[it] } ?: return null
        return if (t.expiresAt.isAfter(now())) user(t.userId) else null
    }

    fun areFriends(a: String, b: String) = friendships.any { (it.a == a && it.b == b) || (it.a == b && it.b == a) }

    fun blocked(a: String, b: String) = blocks[a]?.contains(b) == true || blocks[b]?.contains(a) == true

    fun online(u: User) = u.lastSeen?.let { it.isAfter(now().minusSeconds(ONLINE_SECONDS)) } == true

    fun resultsOf(userId: String) = results.filter { it.userId == userId }

    fun level(userId: String): Int = 1 + totalXp(userId) / XP_PER_LEVEL

    fun totalXp(userId: String): Int = resultsOf(userId).sumOf { it.xp } + (users[userId]?.claimedXp ?: 0)

    /** The days (in the app's zone) on which the user finished a game. */
    fun playedDays(userId: String): Set<LocalDate> = resultsOf(userId).map { it.endedAt.atZone(ZONE).toLocalDate() }.toSet()

    fun userJson(u: User, viewer: String? = null): Map<String, Any?> {
        val mine = resultsOf(u.id)
        val won = mine.count { it.result == "win" }
        return mapOf(
            "id" to u.id, "displayName" to u.displayName, "avatar" to u.avatar, "createdAt" to iso(u.createdAt),
            "friendshipStatus" to viewer?.let { friendshipStatus(it, u.id) },
            "stats" to mapOf("gamesPlayed" to mine.size, "gamesWon" to won, "winRate" to percent(won, mine.size)),
        )
    }

    /** The auth user shape: no stats, with isVerified and updatedAt. */
    fun accountJson(u: User): Map<String, Any?> = mapOf(
        "id" to u.id, "displayName" to u.displayName, "avatar" to u.avatar, "isVerified" to false,
        "createdAt" to iso(u.createdAt), "updatedAt" to iso(u.updatedAt),
    )

    fun friendshipStatus(viewer: String, other: String): String = when {
        areFriends(viewer, other) -> "friends"
        requests.any { it.from == viewer && it.to == other } -> "pending_sent"
        requests.any { it.from == other && it.to == viewer } -> "pending_received"
        else -> "none"
    }

    /** Removes every trace of a user, as account deletion does. */
    fun deleteUser(id: String) {
        users.remove(id)
        access.values.removeIf { it.userId == id }
        refresh.values.removeIf { it.userId == id }
        friendships.removeIf { it.a == id || it.b == id }
        requests.removeIf { it.from == id || it.to == id }
        blocks.remove(id)
        blocks.values.forEach { it.remove(id) }
        invites.removeIf { it.from == id || it.to == id }
        queue.removeIf { it.userId == id }
        matched.remove(id)
        results.removeIf { it.userId == id }
        claims.removeIf { it.startsWith("$id:") }
        buddies.removeIf { it.inviter == id || it.invitee == id }
    }

    companion object {
        /** The app counts streak days in this zone (app/mapper/Mappers.kt). */
        val ZONE: ZoneId = ZoneId.of("Asia/Kolkata")
        const val ACCESS_SECONDS = 900L
        const val REFRESH_SECONDS = 30L * 24 * 3600
        const val ONLINE_SECONDS = 90L
        const val XP_WIN = 25
        const val XP_DRAW = 10
        const val XP_LOSS = 5
        const val XP_PER_LEVEL = 250
        val random = SecureRandom()
        private val isoFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

        /** ISO-8601 in UTC with milliseconds, the form the app's history screen parses. */
        fun iso(t: Instant?): String? = t?.let { isoFormat.format(it) }

        /** A 24-hex-digit id, the length the app tells apart from 6-letter room codes. */
        fun newId(): String = ByteArray(12).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

        fun newToken(): String = ByteArray(32).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

        fun percent(part: Int, whole: Int): Double = if (whole == 0) 0.0 else Math.round(part * 1000.0 / whole) / 10.0
    }
}
