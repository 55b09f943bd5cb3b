// Stand-in for the game's server, which can't be had here: tic-tac-toe rooms, where the server decides. It plays
// each room's moves on the app's own rules (app.tictactoe2's TicTacToeGame and BoardRules) and answers as the app's
// GameRoomClient reads it: `ttt/state` (the board, whose turn, the winning line, the turn's end and the missed
// turns), `error` CELL_TAKEN / NOT_YOUR_TURN / INVALID_MOVE, `game/event` player_disconnected and
// `player_reconnected`, and `game_ended {winnerUserId, isTie, xp, reason}`. A turn left to run out is missed and
// passes; the third missed turn, or leaving the room, loses the game. Its own code, written from the app's client.
// The first player of the room plays X.
package standin.server

import app.tictactoe2.BoardRules
import app.tictactoe2.Draw
import app.tictactoe2.Mark
import app.tictactoe2.TicTacToeGame
import app.tictactoe2.WinResult
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

internal class TttRooms(private val store: Store) : GameHandler {
    private class Game {
        var board = TicTacToeGame()
        val missed = IntArray(2)
        /** The players whose connection dropped, until they join again. */
        val offline = HashSet<String>()
        var turnEndsAt = 0L
        var timer: ScheduledFuture<*>? = null
    }

    private val games = HashMap<String, Game>()
    private val clockStarted = lazy { Executors.newSingleThreadScheduledExecutor { Thread(it, "ttt-turns").apply { isDaemon = true } } }
    private val clock by clockStarted

    /** How long a turn lasts, in ms (tests may shorten it). */
    var turnTimeoutMs = 15_000L

    private fun game(room: Room) = games.getOrPut(room.id) { Game() }

    /** The board as the server holds it ("X", "O" or "" by cell), for tests. */
    fun board(roomId: String): List<String> = games[roomId]?.board?.board?.map { it?.name ?: "" } ?: List(9) { "" }

    fun close() {
        if (clockStarted.isInitialized()) clock.shutdownNow()
    }

    override fun roomState(room: Room): Map<String, Any?> = mapOf("ttt" to tttJson(game(room)), "players" to playersJson(room))

    override fun onJoin(sockets: Sockets, room: Room, user: User) {
        val game = game(room)
        if (game.offline.remove(user.id)) sockets.sendToRoom(room, "player_reconnected", mapOf("playerId" to user.id), user.id)
        if (room.status != "active") return
        // The turns' time runs once both players have joined the channel.
        if (game.timer == null && room.players.all { sockets.inRoom(room, it.userId) }) startTurn(sockets, room, game)
        sockets.sendToUser(user.id, "ttt/state", stateJson(room))
    }

    override fun onMessage(sockets: Sockets, room: Room, user: User, event: String, data: Map<*, *>): Boolean {
        if (event != "ttt/move") return false
        val game = game(room)
        val side = room.players.indexOfFirst { it.userId == user.id }
        val cell = (data["cell"] as? Number)?.toInt() ?: -1
        val error = when {
            room.status != "active" || side != markIndex(game.board.turn) -> "NOT_YOUR_TURN" to "Not your turn"
            cell in 0..8 && game.board.board[cell] != null -> "CELL_TAKEN" to "That cell is taken"
            cell !in 0..8 -> "INVALID_MOVE" to "No such cell"
            else -> null
        }
        if (error != null) {
            sockets.sendToUser(user.id, "error", mapOf("code" to error.first, "message" to error.second))
            return true
        }
        game.board = game.board.play(cell)
        when (val result = BoardRules.evaluate(game.board.board)) {
            is WinResult -> end(sockets, room, room.players[markIndex(result.mark)].userId, "LINE")
            Draw -> end(sockets, room, null, "DRAW")
            else -> {
                startTurn(sockets, room, game)
                sockets.sendToRoom(room, "ttt/state", stateJson(room))
            }
        }
        return true
    }

    /**
     * A player who leaves the room during the game loses it; one whose connection drops (and who hasn't joined again
     * on another) is told to the other.
     */
    override fun onLeave(sockets: Sockets, room: Room, userId: String, dropped: Boolean) {
        val game = game(room)
        if (room.status != "active" || sockets.inRoom(room, userId)) return
        if (!dropped) return end(sockets, room, room.players.firstOrNull { it.userId != userId }?.userId, "FORFEIT")
        game.offline += userId
        sockets.sendToRoom(room, "game/event", mapOf(
            "type" to "player_disconnected", "playerId" to userId, "displayName" to room.players.firstOrNull { it.userId == userId }?.name,
        ))
    }

    /** The player to move has [turnTimeoutMs] from now; then the turn is missed. */
    private fun startTurn(sockets: Sockets, room: Room, game: Game) {
        game.timer?.cancel(false)
        game.turnEndsAt = store.now().toEpochMilli() + turnTimeoutMs
        val turn = game.board.turn
        val moves = game.board.board.count { it != null }
        game.timer = clock.schedule({
            synchronized(store) {
                // Only the turn this timer was set for, unmoved, is missed.
                if (room.status == "active" && game.board.turn == turn && game.board.board.count { it != null } == moves) {
                    missTurn(sockets, room, game)
                }
            }
        }, turnTimeoutMs, TimeUnit.MILLISECONDS)
    }

    private fun missTurn(sockets: Sockets, room: Room, game: Game) {
        val side = markIndex(game.board.turn)
        game.missed[side]++
        if (game.missed[side] >= MAX_MISSED) {
            return end(sockets, room, room.players.getOrNull(1 - side)?.userId, "TIMEOUT")
        }
        game.board = game.board.copy(turn = if (game.board.turn == Mark.X) Mark.O else Mark.X)
        startTurn(sockets, room, game)
        sockets.sendToRoom(room, "ttt/state", stateJson(room) + ("timedOut" to side))
    }

    /** Ends the game (a null [winner] is a tie): history for both players, then `game_ended` with their XP. */
    private fun end(sockets: Sockets, room: Room, winner: String?, reason: String) {
        val game = game(room)
        game.timer?.cancel(false)
        game.turnEndsAt = 0L
        val ranking = if (winner == null) emptyList() else listOf(winner) + room.players.map { it.userId }.filter { it != winner }
        finishRoom(store, room, ranking, emptyMap())
        val xp = store.results.filter { it.matchId == room.id }.associate { it.userId to it.xp }
        sockets.sendToRoom(room, "game_ended", mapOf(
            "winnerUserId" to (winner ?: ""), "isTie" to (winner == null), "xp" to xp, "reason" to reason,
            "room" to sockets.roomEventJson(room),
        ))
    }

    private fun markIndex(mark: Mark) = if (mark == Mark.X) 0 else 1

    private fun tttJson(game: Game): Map<String, Any?> = mapOf(
        "board" to game.board.board.map { it?.name ?: "" },
        "turn" to game.board.turn.name,
        "line" to ((BoardRules.evaluate(game.board.board) as? WinResult)?.line ?: emptyList()),
        "last" to game.board.lastCell,
    )

    private fun playersJson(room: Room): List<Map<String, Any?>> {
        val game = game(room)
        @Suppress("UNCHECKED_CAST")
        val players = roomJson(room)["players"] as List<Map<String, Any?>>
        return players.mapIndexed { i, player ->
            player + mapOf(
                "mark" to if (i == 0) "X" else "O", "skipLivesUsed" to game.missed.getOrElse(i) { 0 },
                "state" to if (player["userId"] in game.offline) "DISCONNECTED" else "CONNECTED",
            )
        }
    }

    private fun stateJson(room: Room): Map<String, Any?> {
        val game = game(room)
        return mapOf(
            "serverTime" to store.now().toEpochMilli(), "ttt" to tttJson(game), "players" to playersJson(room),
            "turnEndsAt" to game.turnEndsAt, "turnTimeout" to turnTimeoutMs, "maxSkipLives" to MAX_MISSED,
            "status" to room.status,
        )
    }

    companion object {
        const val MAX_MISSED = 3
    }
}
