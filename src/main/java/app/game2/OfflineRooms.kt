/*
 * Keeps a process-wide map of local pass and play rooms and builds them. createPassAndPlay checks
 * the seats, builds settings and a game state, seats humans and bots, stores a RoomEntry under an
 * "offline-" id and returns a snapshot. connect reads that entry, links a GameSocketListener with
 * a GameEventBroadcaster, and queues the socket open and then the connected message on a fresh job
 * queue.
 */
package app.game2

import app.bot.BotRoster
import app.config.BuildConfig
import app.core.TaggedHolder
import app.http.RequestBuilder
import app.scheduling.ScheduledJobs
import app.tasks.SendGameInviteContinuation
import app.helpers.isValidImageUrl
import game.core.AiMoveChooser
import game.core.DiceRoller
import game.core.GameSettings
import game.core.roomCode
import game.core.timeoutSeconds
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Request
import okhttp3.WebSocketListener

/**
 * Registry and factory for local pass & play rooms.
 */
internal object OfflineRooms {
    /**
     * Filled by createPassAndPlay; RoomRemover removes entries.
     */
    val rooms = ConcurrentHashMap<String, RoomEntry>()
    val client: Request

    /**
     * Built once, on first use of the object.
     */
    init {
        val builder = RequestBuilder(2)
        builder.url("http://offline.local/ws")
        client = builder.build()
    }

    fun createPassAndPlay(
        ownerPhoto: String,
        seats: List<Difficulty2>,
    ): ConfettiOverlayUpdate {
        // The turn timeout is floored at 1000 ms, so a setting of 0 seconds gives 1000. Three or
        // four seats end the game once no human remains.
        val settings = GameSettings(
            modes = listOf("2p", "4p", "ai"),
            aiEnabled = true,
            duration2pSec = 300,
            duration4pSec = BuildConfig.PROTECTED_SAFE_TILE_SPACING,
            turnTimeoutMs = (BuildConfig.PROTECTED_SAFE_RELEASE_SECONDS * 1000).toLong().coerceAtLeast(1000L),
            rollTimeoutMs = 6500L,
            moveTimeoutMs = 6500L,
            maxSkipLives = 3,
            bots = BotRoster.DEFAULTS,
            aiDifficulty = "MEDIUM",
            aiThinkingDelayMs = 1000L,
            disconnectGraceMs = 30000L,
            sweeperIntervalMs = 100L,
            endWhenNoHumanRemains = seats.size >= 3,
            passAndPlayTurnTimeoutSec = 0,
            humanTurnTimeoutEnabled = false,
        )
        val config = TaggedHolder(settings, DiceRoller(), AiMoveChooser(settings.aiDifficulty))

        // Throws IllegalArgumentException before any room is stored, for example for one seat or
        // for all-AI seats.
        require(seats.size in 2..4) { "pass & play needs 2-4 seats" }
        require(seats.any { !it.isAi }) { "pass & play needs at least one person" }

        val roomId = "offline-${UUID.randomUUID()}"
        val seatPairs = seats.map { it.name to it.isAi }
        val timestamp = System.currentTimeMillis()

        require(seatPairs.size in 2..4) { "pass & play needs 2-4 seats" }
        require(seatPairs.any { !it.second }) { "pass & play needs at least one person" }

        // Two seats use the 2p board; three or four use 4p.
        val gameRoom = config.createGameState(
            roomId = roomId,
            gameMode = if (seatPairs.size == 2) "2p" else "4p",
            startedAtMs = timestamp,
        )
        // Bot identities are read by seat index; a null one keeps the seat's own name and an empty
        // photo.
        val roomBotIdentities = BotRoster.assignBots(seatPairs.map { it.second }, (config.settings as GameSettings).bots)
        seatPairs.forEachIndexed { index, (seatName, seatIsAi) ->
            val userId = (if (seatIsAi) "ai-bot" else "local") + "-" + (index + 1)
            val identity = roomBotIdentities[index]
            val name = identity?.name ?: seatName
            val photo = identity?.avatarKey() ?: ""
            gameRoom.addPlayer(userId, name, photo, seatIsAi, timestamp)
        }
        // Three seats on a 4p board get a fourth AI seat that starts eliminated, with pawns at -1
        // and zero steps and score; a null from addPlayer throws at the !!.
        if (seatPairs.size == 3) {
            val vacant = gameRoom.addPlayer("empty-seat-4", "", "", true, timestamp)!!
            vacant.state = "ELIMINATED"
            vacant.ready = false
            for (i in 0 until 4) {
                vacant.pawns[i] = -1
                vacant.pawnSteps[i] = 0
            }
            vacant.score = 0
        }

        // The requires above guarantee a non-AI player, so first cannot throw.
        val ownerAvatar = gameRoom.players.first { !it.isAi }
        // The photo is kept only if isValidImageUrl accepts the trimmed value; otherwise the
        // seated avatar stays.
        val profilePhoto = ownerPhoto.trim().takeIf(::isValidImageUrl) ?: ""
        if (profilePhoto.isNotEmpty()) {
            ownerAvatar.avatarUrl = profilePhoto
        }

        // connect later passes isAi = true on as sendEnabled.
        rooms[roomId] = RoomEntry(gameRoom, config, ownerAvatar.userId, ownerAvatar.displayName, isAi = true, photo = profilePhoto)
        return ConfettiOverlayUpdate(
            roomId = roomId,
            roomId2 = roomId,
            roomCode = gameRoom.roomCode,
            roomTimeoutInSeconds = gameRoom.timeoutSeconds,
            players = gameRoom.players.map {
                // toList copies the pawns, so the snapshot ignores later moves.
                OfflinePlayer(it.userId, it.displayName, it.avatarUrl, it.color, it.isAi, it.pawns.toList(), it.state)
            },
        )
    }

    fun isOfflineRoom(roomId: String?): Boolean = roomId?.startsWith("offline-") == true

    /**
     * Unlike the pass and play settings, only exactly four players end the game with no human
     * left, and human turn timeouts are on.
     */
    fun createConfig(playerCount: Int): TaggedHolder = TaggedHolder(
        GameSettings(
            modes = listOf("2p", "4p", "ai"),
            aiEnabled = true,
            duration2pSec = 300,
            duration4pSec = BuildConfig.PROTECTED_SAFE_TILE_SPACING,
            turnTimeoutMs = (BuildConfig.PROTECTED_SAFE_RELEASE_SECONDS * 1000).toLong().coerceAtLeast(1000L),
            rollTimeoutMs = 6500L,
            moveTimeoutMs = 6500L,
            maxSkipLives = 3,
            bots = BotRoster.DEFAULTS,
            aiDifficulty = "MEDIUM",
            aiThinkingDelayMs = 1000L,
            disconnectGraceMs = 30000L,
            sweeperIntervalMs = 100L,
            endWhenNoHumanRemains = playerCount == 4,
            passAndPlayTurnTimeoutSec = 0,
            humanTurnTimeoutEnabled = true,
        ),
        DiceRoller(),
        AiMoveChooser("MEDIUM"),
    )

    /**
     * Opens an in-process connection to an offline room; unknown rooms get a fresh
     * two-player configuration. The connect work is scheduled on the job queue.
     */
    fun connect(roomId: String, listener: WebSocketListener): GameSocketListener {
        // Each connection gets its own queue, which is also used as the broadcaster's clock.
        val queue = ScheduledJobs(20)
        val entry = rooms[roomId]
        val socket = GameSocketListener(queue, listener)
        val room = entry?.room
        val config = entry?.config ?: createConfig(playerCount = 2)
        val userId = entry?.userId ?: ""
        val displayName = entry?.displayName ?: ""
        val avatarUrl = entry?.photo ?: ""
        // Unknown rooms get a null room, an empty identity and sending off.
        val sendEnabled = entry?.isAi ?: false
        val events = GameEventBroadcaster(
            room = room,
            config = config,
            clock = queue,
            userId = userId,
            displayName = displayName,
            botTurnDelayMs = 0,
            avatarUrl = avatarUrl,
            sendEnabled = sendEnabled,
            connectionStateChanged = socket::deliver,
        )
        // Set after both exist, since the socket and the broadcaster refer to each other.
        socket.server = events
        socket.onDispose = SendGameInviteContinuation(roomId, 28)

        // Scheduled before kind 0, which sends the connected message.
        queue.schedule { openOfflineSocket(listener, socket) }
        queue.schedule(RoomActions(0, events))

        return socket
    }

}
