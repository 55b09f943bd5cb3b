// Stand-in for the game's server, which can't be had here: chess rooms, where the server decides. It keeps each
// room's moves and asks the app's own engine (app.chess2.ChessGame) whether a move is legal and how the game
// ended, and answers as the app's ChessRoomClient reads it: `chess/state` (players, moves, the draw offer),
// `game_ended {winnerUserId, xp, reason}`, `error` ILLEGAL_MOVE / NOT_YOUR_TURN. Its own code, written from the
// app's client. The first player of the room plays white.
package standin.server

import app.chess2.ChessGame
import chess.Outcome

internal class ChessRooms(private val store: Store) : GameHandler {
    private class Game {
        val moves = mutableListOf<String>()
        /** The side (0 white, 1 black) whose draw offer stands, or -1. */
        var drawOffer = -1
    }

    private val games = HashMap<String, Game>()

    private fun game(room: Room) = games.getOrPut(room.id) { Game() }

    /** The moves so far in UCI, for tests. */
    fun moves(roomId: String): List<String> = games[roomId]?.moves?.toList() ?: emptyList()

    override fun roomState(room: Room): Map<String, Any?> =
        mapOf("chess" to mapOf("moves" to game(room).moves.toList(), "startFen" to START_FEN))

    /** Once both players are seated, whoever joins (or rejoins) the channel gets the board. */
    override fun onJoin(sockets: Sockets, room: Room, user: User) {
        if (room.status == "active") sockets.sendToUser(user.id, "chess/state", stateJson(room))
    }

    override fun onMessage(sockets: Sockets, room: Room, user: User, event: String, data: Map<*, *>): Boolean {
        val side = room.players.indexOfFirst { it.userId == user.id }.coerceAtMost(1)
        when (event) {
            "chess/move" -> move(sockets, room, user, side, data["move"] as? String ?: "")
            "chess/resign" -> if (room.status == "active") end(sockets, room, room.players.firstOrNull { it.userId != user.id }?.userId, "FORFEIT")
            "chess/draw" -> draw(sockets, room, user, side, data["action"] as? String)
            else -> return false
        }
        return true
    }

    private fun move(sockets: Sockets, room: Room, user: User, side: Int, uci: String) {
        val game = game(room)
        if (room.status != "active" || game.moves.size % 2 != side) {
            return sockets.sendToUser(user.id, "error", mapOf("code" to "NOT_YOUR_TURN", "message" to "Not your turn"))
        }
        val board = replay(game)
        try {
            board.playMove(uci)
        } catch (e: IllegalArgumentException) {
            return sockets.sendToUser(user.id, "error", mapOf("code" to "ILLEGAL_MOVE", "message" to (e.message ?: "Illegal move")))
        }
        game.moves += uci.trim().lowercase()
        game.drawOffer = -1
        sockets.sendToRoom(room, "chess/state", stateJson(room))
        val result = board.result ?: return
        val winner = when (result.kind) {
            Outcome.WHITE_WINS -> room.players.getOrNull(0)?.userId
            Outcome.BLACK_WINS -> room.players.getOrNull(1)?.userId
            Outcome.DRAW -> null
        }
        end(sockets, room, winner, result.reason.name)
    }

    private fun draw(sockets: Sockets, room: Room, user: User, side: Int, action: String?) {
        val game = game(room)
        if (room.status != "active") return
        when (action) {
            "offer" -> game.drawOffer = side
            "accept" -> if (game.drawOffer == 1 - side) return end(sockets, room, null, "AGREEMENT")
            "decline" -> if (game.drawOffer == 1 - side) game.drawOffer = -1
            else -> return sockets.sendToUser(user.id, "error", mapOf("code" to "INVALID_DATA", "message" to "Unknown draw action"))
        }
        sockets.sendToRoom(room, "chess/state", stateJson(room))
    }

    /** Ends the game (a null [winner] is a draw): history for both players, then `game_ended` with their XP. */
    private fun end(sockets: Sockets, room: Room, winner: String?, reason: String) {
        val ranking = if (winner == null) emptyList() else listOf(winner) + room.players.map { it.userId }.filter { it != winner }
        finishRoom(store, room, ranking, emptyMap())
        val xp = store.results.filter { it.matchId == room.id }.associate { it.userId to it.xp }
        sockets.sendToRoom(room, "game_ended", mapOf(
            "winnerUserId" to (winner ?: ""), "xp" to xp, "reason" to reason, "room" to sockets.roomEventJson(room),
        ))
    }

    private fun replay(game: Game) = ChessGame(START_FEN).also { board -> game.moves.forEach { board.playMove(it) } }

    private fun stateJson(room: Room): Map<String, Any?> {
        val game = game(room)
        return mapOf(
            "serverTime" to store.now().toEpochMilli(),
            "players" to roomJson(room)["players"],
            "chess" to mapOf("moves" to game.moves.toList(), "startFen" to START_FEN),
            "drawOffer" to game.drawOffer,
        )
    }

    companion object {
        const val START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1"
    }
}
