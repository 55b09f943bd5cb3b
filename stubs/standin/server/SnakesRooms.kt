// Stand-in for the game's server, which can't be had here: snakes and ladders rooms, where the server rolls. Each
// room runs on the app's own engine (app.game3.GameRoom2 with its DiceRollCoroutine, app.game.screen's Board and
// TurnRules): a player's `snakes/roll` on their turn rolls the engine's dice and moves the pawn, and the room gets
// `snakes/state` {serverTime, turn_seq, snakes (the engine's state as parseGameState reads it), players, events}
// (the roll and where the pawn went); `error` NOT_YOUR_TURN otherwise. When a pawn reaches 100 the room ends with
// `game_ended {winnerUserId, xp, room}`. Its own code, written from the app's client (app.game3.GameRoomClient).
package standin.server

import app.game.screen.SnakesState
import app.game3.ConnectionMode
import app.game3.DiceRollCoroutine
import app.game3.GameRoom2
import app.game3.SnakesSeat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class SnakesRooms(private val store: Store) : GameHandler {
    private class Game(val engine: GameRoom2) {
        var rolling = false
        var seq = 0
        var events: List<Map<String, Any?>> = emptyList()
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val games = HashMap<String, Game>()

    private fun game(room: Room) = games.getOrPut(room.id) {
        val seats = room.players.map { SnakesSeat(it.userId, it.name ?: "Player", it.avatar) }
        Game(GameRoom2(scope, ConnectionMode.ONLINE, ArrayList(seats), 30.0))
    }

    /** The pawns' squares by seat, for tests. */
    fun positions(roomId: String): List<Int> = synchronized(store) { games[roomId]?.engine?.state2?.players?.map { it.position } ?: emptyList() }

    override fun roomState(room: Room): Map<String, Any?> =
        if (room.players.size >= 2) mapOf("snakes" to snakesJson(game(room).engine.state2)) else emptyMap()

    override fun onJoin(sockets: Sockets, room: Room, user: User) {
        if (room.status != "active" || room.players.size < 2) return
        sockets.sendToUser(user.id, "snakes/state", stateJson(room, game(room)))
    }

    override fun onMessage(sockets: Sockets, room: Room, user: User, event: String, data: Map<*, *>): Boolean {
        if (event != "snakes/roll") return false
        val game = game(room)
        val state = game.engine.state2
        val seat = room.players.indexOfFirst { it.userId == user.id }
        if (room.status != "active" || game.rolling || state.isFinished || seat != state.currentSeat) {
            sockets.sendToUser(user.id, "error", mapOf("code" to "NOT_YOUR_TURN", "message" to "Not your turn"))
            return true
        }
        game.rolling = true
        val from = state.players[seat].position
        scope.launch {
            // The engine plays the roll (its own pacing included) and keeps the new state.
            DiceRollCoroutine(game.engine).run()
            synchronized(store) {
                val after = game.engine.state2
                val to = after.players[seat].position
                game.events = listOf(
                    mapOf("type" to "rolled", "seat" to seat, "value" to after.lastRoll),
                    mapOf("type" to "moved", "seat" to seat, "from" to from, "to" to to, "path" to emptyList<Int>()),
                )
                game.seq++
                game.rolling = false
                sockets.sendToRoom(room, "snakes/state", stateJson(room, game))
                if (after.isFinished) end(sockets, room, room.players[after.winner].userId)
            }
        }
        return true
    }

    private fun end(sockets: Sockets, room: Room, winner: String) {
        finishRoom(store, room, listOf(winner) + room.players.map { it.userId }.filter { it != winner }, emptyMap())
        val xp = store.results.filter { it.matchId == room.id }.associate { it.userId to it.xp }
        sockets.sendToRoom(room, "game_ended", mapOf("winnerUserId" to winner, "xp" to xp, "room" to sockets.roomEventJson(room)))
    }

    private fun stateJson(room: Room, game: Game): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST")
        val players = roomJson(room)["players"] as List<Map<String, Any?>>
        return mapOf(
            "serverTime" to store.now().toEpochMilli(), "turn_seq" to game.seq, "snakes" to snakesJson(game.engine.state2),
            "players" to players.map { it + ("state" to "CONNECTED") }, "events" to game.events,
            "turnEndsAt" to 0L, "turnTimeout" to 30_000L, "maxSkipLives" to 3,
        )
    }

    private fun snakesJson(state: SnakesState): Map<String, Any?> = mapOf(
        "board" to state.boardId, "current" to state.currentSeat, "phase" to state.phase, "sixes" to state.sixes,
        "rollCount" to state.rollCount, "lastRoll" to state.lastRoll, "turn" to state.turn, "winner" to state.winner,
        "players" to state.players.map {
            mapOf("id" to it.id, "name" to it.name, "bot" to it.bot, "position" to it.position, "active" to it.active)
        },
    )
}
