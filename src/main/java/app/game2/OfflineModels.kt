package app.game2

import app.core.TaggedHolder
import com.zalritec.khelwala.core.game.offline.GoJson
import game.core.Capture
import game.core.GameRoom2
import game.core.RoomPlayer
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.util.TreeMap

/** A seat of a pass & play room: its name and whether the computer plays it. */
data class Difficulty2(val name: String, val isAi: Boolean)

/** The seat spec under the name home's pass & play start gives it. */
typealias PlayerEntry = Difficulty2

/** A registered offline room: the room, its engine and the local player's identity. */
class RoomEntry(
    val room: GameRoom2,
    val config: TaggedHolder,
    val userId: String,
    val displayName: String,
    /** Every person in the room plays from this device (pass & play). */
    val isAi: Boolean,
    val photo: String,
)

/** The registry entry under the name home's vs-computer start gives it. */
typealias OfflineSession = RoomEntry

/** A pass & play room just made: its id (twice), its code and game length, and its seats. */
data class ConfettiOverlayUpdate(
    val roomId: String,
    val roomId2: String,
    val roomCode: String,
    val roomTimeoutInSeconds: Int,
    val players: List<OfflinePlayer>,
) {
    val gameId: String get() = roomId2
    val roomName: String get() = if (players.size == 2) "2p" else "4p"
}

// The snapshot's fields under the names home's starts read.
val OfflinePlayer.id: String get() = userId
val OfflinePlayer.name: String get() = displayName
val OfflinePlayer.avatarUrl: String get() = avatar
val OfflinePlayer.isBot: Boolean get() = isAI
val OfflinePlayer.isSiteUser: Boolean get() = isAI
val OfflinePlayer.tokens: List<Int> get() = pawns
val OfflinePlayer.cards: List<Int> get() = pawns
val OfflinePlayer.status: String get() = state

// Home's vs-computer start names the engine factory and the registry so.
internal fun OfflineRooms.createEngine(playerCount: Int): TaggedHolder = createConfig(playerCount)
internal val OfflineRooms.sessions get() = rooms
internal val OfflineRooms.connectRequest get() = client

// The event broadcaster under the names the offline room and its tasks use.
fun GameEventBroadcaster(
    connectionStateChanged: (String) -> Unit, room: GameRoom2?, config: TaggedHolder, clock: app.scheduling.ScheduledJobs, userId: String, displayName: String,
    botTurnDelayMs: Int, avatarUrl: String, sendEnabled: Boolean,
) = GameEventBroadcaster(
    room = room, clock = config, scheduler = clock, playerName = userId, clientId = displayName, timeoutSeconds = botTurnDelayMs,
    roomCode = avatarUrl, useRealNames = sendEnabled, sender = connectionStateChanged,
)

val GameEventBroadcaster.userId: String get() = playerName
val GameEventBroadcaster.config: TaggedHolder get() = clock

/** Sends to this connection's player, or (with [exceptPlayer]) to the room's other players, whom no offline room has. */
fun GameEventBroadcaster.send(type: String, payload: TreeMap<String, Any?>?, exceptPlayer: Boolean) =
    send(type, payload ?: TreeMap(), exceptPlayer)

/** The room's clock is due: ticks it at its deadline. */
fun GameEventBroadcaster.signalExpiry() = RoomExpiry(this, room?.let { clock.computeNextDeadline(it) } ?: 0L).invoke()

/** Hands a server frame to the client's listener. */
fun GameSocketListener.deliver(text: String) = callbacks.onMessage(this, text)

// JSON of the offline protocol.

/** Parses JSON text into maps, lists, strings, booleans, Long or Double numbers and null. */
fun parseJson(text: String?): Any? {
    val value = try {
        JSONTokener(text ?: "").nextValue()
    } catch (e: Exception) {
        throw GoJson.ParseException(e.message ?: "bad JSON", 0)
    }
    return plain(value)
}

private fun plain(value: Any?): Any? = when (value) {
    is JSONObject -> value.keys().asSequence().associateWithTo(LinkedHashMap<String, Any?>()) { plain(value.opt(it)) }
    is JSONArray -> (0 until value.length()).map { plain(value.opt(it)) }
    JSONObject.NULL -> null
    is Int -> value.toLong()
    is Long -> value
    is Number -> value.toDouble()
    else -> value
}

/** One frame: `{event, data, timestamp}`, with `seq` when it is sequenced. */
fun formatMessage(type: String, payload: Map<String, Any?>?, timestamp: Long, seq: Long): String {
    val out = JSONObject()
    out.put("event", type)
    out.put("data", payload?.let { json(it) } ?: JSONObject.NULL)
    out.put("timestamp", timestamp)
    if (seq > 0) out.put("seq", seq)
    return out.toString()
}

private fun json(value: Any?): Any? = when (value) {
    null -> JSONObject.NULL
    is Map<*, *> -> JSONObject().also { o -> value.forEach { (k, v) -> o.put(k.toString(), json(v)) } }
    is Iterable<*> -> JSONArray().also { a -> value.forEach { a.put(json(it)) } }
    is IntArray -> JSONArray().also { a -> value.forEach { a.put(it) } }
    is Timestamp -> value.millis
    else -> value
}

fun toTreeMap(vararg pairs: Pair<String, Any?>): TreeMap<String, Any?> = TreeMap<String, Any?>().apply { pairs.forEach { put(it.first, it.second) } }

fun toMap(vararg pairs: Pair<String, Any?>): TreeMap<String, Any?> = toTreeMap(*pairs)

fun payloadOf(vararg pairs: Pair<String, Any?>): TreeMap<String, Any?> = toTreeMap(*pairs)

fun toLinkedMap(vararg pairs: Pair<String, Any?>): LinkedHashMap<String, Any?> = linkedMapOf(*pairs)

/** A moment sent as milliseconds. */
class Timestamp(val millis: Long)

fun RoomPlayer.playerToMap(): TreeMap<String, Any?> = toTreeMap(
    "userId" to userId, "displayName" to displayName, "avatar" to avatarUrl, "color" to color,
    "pawns" to pawns.toList(), "score" to score, "state" to state, "isAI" to isAi,
    "skipLivesUsed" to skipLivesUsed, "wsConnected" to (isAi || wsConnected), "placement" to placement,
)

@JvmName("playerMap")
fun playerToMap(player: RoomPlayer): TreeMap<String, Any?> = player.playerToMap()

fun playersList(room: GameRoom2): List<TreeMap<String, Any?>> = room.players.mapIndexed { i, p -> p.playerToMap().apply { put("index", i) } }

fun playerList(room: GameRoom2): List<TreeMap<String, Any?>> = playersList(room)

@JvmName("roomMap")
fun roomToMap(room: GameRoom2): TreeMap<String, Any?> = room.roomToMap()

fun GameRoom2.roomToMap(): TreeMap<String, Any?> = toTreeMap(
    "roomId" to roomId, "mode" to mode, "status" to status, "players" to playersList(this),
    "currentTurn" to turnIndex, "turnCount" to turnsPlayed, "gameDuration" to (timeLimit / 1000),
    "totalPlayers" to players.size, "startedAt" to (timerAtMs - timeLimit).coerceAtLeast(0),
)

fun captureToMap(capture: Capture): TreeMap<String, Any?> = toTreeMap(
    "playerId" to capture.playerId, "pieceId" to capture.pieceId, "color" to capture.color,
    "from" to capture.fromPos, "to" to capture.toPos, "scoreLost" to capture.scoreLost,
)
