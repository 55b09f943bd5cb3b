// Stand-in for the game's server, which can't be had here: a small local HTTP server on 127.0.0.1
// (okhttp's MockWebServer with a routing Dispatcher) answering the app's endpoints from what it holds in
// memory, so that what the app sends is what it later reads. Its own code, written from the app's
// Retrofit APIs, DTOs and other callers; its game socket (`ws?token=`) is in GameSocket.kt.
package standin.server

import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.time.Clock

class StandInServer(clock: Clock = Clock.systemUTC()) {
    private val store = Store(clock)
    /** Chess rooms: the server decides with the app's own chess engine (ChessRooms.kt). */
    private val chess = ChessRooms(store)
    private val ludo = LudoRooms(store)
    /** Snakes and ladders rooms: the server rolls on the app's own engine (SnakesRooms.kt). */
    private val snakes = SnakesRooms(store)
    /** The mind games' rooms: questions, puzzles and rounds by the app's own generators (MindRooms.kt). */
    private val mind = MindRooms(store)
    /** Tic-tac-toe rooms: the server decides with the app's own rules (TttRooms.kt). */
    private val ttt = TttRooms(store)
    /** Carrom rooms: the server plays each shot on the app's own physics (CarromRooms.kt). */
    private val carrom = CarromRooms(store)
    private val router = Router().apply {
        accountRoutes(store)
        friendRoutes(store)
        roomRoutes(store)
        historyRoutes(store)
        engagementRoutes(store)
        settingsRoutes(store)
        socketRoutes(store)
        // The update host's certificate (PEM), for an app in another process to trust; 404 before an update is published.
        get(UPDATE_CERTIFICATE_PATH, open = true) {
            if (!updateHostStarted) throw HttpError(404, "No update host")
            MockResponse().setBody(updateHost.certificatePem)
        }
    }
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                synchronized(store) { router.dispatch(request) { token -> caller(token) } }
        }
    }
    private var started: HttpUrl? = null

    init {
        store.appConfig.putAll(mapOf(
            "appName" to "KhelWala", "latestVersion" to "0.5.1", "latestVersionCode" to 17,
            "minSupportedVersionCode" to 17, "forceUpdate" to false,
        ))
        store.gameConfig.putAll(mapOf(
            "bots" to listOf("Aarav", "Diya", "Kabir", "Meera").mapIndexed { i, name -> mapOf("slot" to i + 1, "name" to name) },
            "snakesTurnTimeout" to 20,
        ))
        store.sockets.handlers["snakes"] = snakes
        store.sockets.handlers["chess"] = chess
        store.sockets.handlers["ludo"] = ludo
        for (game in listOf("hisaab", "jodo", "yaad")) store.sockets.handlers[game] = mind
        store.sockets.handlers["tictactoe"] = ttt
        store.sockets.handlers["ralsatra"] = carrom
    }

    /** Starts on 127.0.0.1 (loopback only) at [port] (0: a free one); returns the base URL, ending in "/". */
    fun start(port: Int = 0): HttpUrl {
        server.start(InetAddress.getByName("127.0.0.1"), port)
        // Named by address, not "localhost", which may resolve to ::1 where nothing listens.
        return HttpUrl.Builder().scheme("http").host("127.0.0.1").port(server.port).build().also {
            started = it
            synchronized(store) { store.baseUrl = it.toString() }
        }
    }

    val url: HttpUrl get() = started ?: error("Stand-in server not started")

    fun shutdown() {
        server.shutdown()
        if (updateHostStarted) updateHost.shutdown()
        ttt.close()
    }

    private var updateHostStarted = false
    private val updateHost by lazy { UpdateHost().also { updateHostStarted = true } }

    /** Trusts the update host's certificate (see [publishUpdate]). */
    val updateTrust: javax.net.ssl.SSLSocketFactory get() = updateHost.trust

    /**
     * Publishes [apk] as version [versionCode] ([versionName]) on the update host and names it in the
     * app config, with its SHA-256 (or [sha256] as given), size and notes; [minSupportedVersionCode]
     * and [forceUpdate] are the gate. Returns the download URL.
     */
    fun publishUpdate(
        versionCode: Int, versionName: String, apk: ByteArray, minSupportedVersionCode: Int = 17,
        forceUpdate: Boolean = false, sha256: String? = null,
    ): String {
        val url = updateHost.publish("khelwala-$versionCode.apk", apk).toString()
        val digest = java.security.MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        synchronized(store) {
            store.appConfig.putAll(mapOf(
                "latestVersion" to versionName, "latestVersionCode" to versionCode,
                "minSupportedVersionCode" to minSupportedVersionCode, "forceUpdate" to forceUpdate,
                "downloadUrl" to url, "apkSha256" to (sha256 ?: digest), "apkSizeBytes" to apk.size,
                "releaseNotes" to mapOf("en" to "Faster games", "hi" to ""),
            ))
        }
        return url
    }

    /** The clock the server reads (token expiry, streak days, invite expiry); tests may set another. */
    var clock: Clock
        get() = synchronized(store) { store.clock }
        set(value) = synchronized(store) { store.clock = value }

    /** App-config values (api/settings/app-config), changeable by tests (say, minSupportedVersionCode). */
    val appConfig: MutableMap<String, Any?> get() = store.appConfig

    /** Game-config values (api/settings/game-config): `bots` and `snakesTurnTimeout`. */
    val gameConfig: MutableMap<String, Any?> get() = store.gameConfig

    // ---- Test controls: only tests call these. ----

    /** Every access token issued so far expires now; the next call with one gets 401. */
    fun expireAccessTokens() = synchronized(store) {
        store.access.values.forEach { it.expiresAt = store.now().minusSeconds(1) }
    }

    /** Every refresh token issued so far is revoked; refreshing with one gets 401. */
    fun revokeRefreshTokens() = synchronized(store) { store.refresh.clear() }

    /** A signed-in user made as device login would make one, for a second party in tests (friends, requests, rooms). */
    fun seedUser(displayName: String, deviceId: String = "seed-" + Store.newId()): SeededUser = synchronized(store) {
        val user = store.users.values.firstOrNull { it.deviceId == deviceId }
            ?: User(Store.newId(), deviceId, displayName, store.now()).also { store.users[it.id] = it }
        val (accessToken, refreshToken) = issueTokens(store, user.id)
        SeededUser(user.id, deviceId, accessToken, refreshToken)
    }

    /**
     * Ends a room as the game would (the game socket's job, a later step): [ranking] lists user ids from
     * first place down, empty for a draw; the players' results go into history, leaderboard and streaks.
     */
    fun finishRoom(roomId: String, ranking: List<String>, scores: Map<String, Int> = emptyMap()) = synchronized(store) {
        finishRoom(store, store.rooms[roomId] ?: error("No room $roomId"), ranking, scores)
    }

    /** Publishes a notification to "all", "logged_in", "guest" or one user id; returns its id. */
    fun postNotification(title: String, message: String, type: String = "info", audience: String = "all", priority: Int = 0): String =
        synchronized(store) {
            Notice(Store.newId(), title, message, type, audience, priority, null, null, store.now()).also { store.notices += it }.id
        }

    /** The users waiting in the quick-match queue, longest waiting first. */
    val queued: List<String> get() = synchronized(store) { store.queue.map { it.userId } }

    /** The moves played so far in chess room [roomId] (UCI), as the server holds them. */
    fun chessMoves(roomId: String): List<String> = synchronized(store) { chess.moves(roomId) }

    /** A Ludo room's pawns by player id, as its engine holds them. */
    fun ludoPawns(roomId: String): Map<String, List<Int>> = synchronized(store) {
        ludo.state(roomId)?.players?.associate { it.userId to it.pawns.toList() }.orEmpty()
    }
    /** The hisaab question on turn in room [roomId] (-1 before its game starts). */
    fun mindQuestionIndex(roomId: String): Int = synchronized(store) { mind.questionIndex(roomId) }
    /** The pawns' squares of snakes room [roomId] by seat (for tests). */
    fun snakesPositions(roomId: String): List<Int> = snakes.positions(roomId)
    /** Tic-tac-toe room [roomId]'s board as the server holds it ("X", "O" or "" by cell). */
    fun tttBoard(roomId: String): List<String> = synchronized(store) { ttt.board(roomId) }

    /** The carrom board the server holds for room [roomId] (null before its first event). */
    fun carromBoard(roomId: String): app.ralsatra.RalsatraState? = synchronized(store) { carrom.board(roomId) }

    /** How long a tic-tac-toe turn lasts before it is missed, in ms. */
    var tttTurnTimeoutMs: Long
        get() = synchronized(store) { ttt.turnTimeoutMs }
        set(value) = synchronized(store) { ttt.turnTimeoutMs = value }

    /** How many requests the server has received so far. */
    val requestCount: Int get() = server.requestCount

    /** The push tokens the app registered for user [userId] (api/auth/firebase/device/register). */
    fun pushTokens(userId: String): Set<String> = synchronized(store) { store.user(userId)?.pushTokens?.toSet().orEmpty() }

    /** How often the app reported a click on notification [id]. */
    fun notificationClicks(id: String): Int = synchronized(store) { store.clicks[id] ?: 0 }

    /** The user a token belongs to, while it is unexpired and the user exists. */
    private fun caller(token: String?): User? = store.userByToken(token)

    companion object {
        /** Where the update host's certificate is served. */
        const val UPDATE_CERTIFICATE_PATH = "standin/update-host.pem"
    }

    /** A user made by [seedUser], with a token pair of its own. */
    data class SeededUser(val id: String, val deviceId: String, val accessToken: String, val refreshToken: String)
}
