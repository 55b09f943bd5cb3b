// Stand-in for the game's server, which can't be had here: carrom rooms, where the server decides the board after
// each shot. It plays each shot on the app's own physics and rules (app.ralsatra.ShotPhysics) and answers as the app's
// RalsatraRoomSession reads it: the board under "ralsatra" in the room events and in `ralsatra/state` (to a player who
// joins), `ralsatra/result {shotNo, shot, before, ralsatra, hash, events, players, ...}` to the room after a shot,
// `error` NOT_YOUR_TURN / STALE_SHOT / INVALID_DATA for a shot it refuses, and `game_ended {winnerUserId, xp}` when a
// team wins or a player leaves the room. Its own code, written from the app's client. Seats follow the room's players.
package standin.server

import app.ralsatra.CoinReturned
import app.ralsatra.ExtraTurn
import app.ralsatra.GameWon
import app.ralsatra.LastCoinReturned
import app.ralsatra.NextTurn
import app.ralsatra.Piece
import app.ralsatra.PocketEvent
import app.ralsatra.QueenCovered
import app.ralsatra.QueenPocketed
import app.ralsatra.QueenReturned
import app.ralsatra.RalsatraState
import app.ralsatra.RulesEvent
import app.ralsatra.ShotPhysics
import app.ralsatra.StrikerFoul
import game.StateHasher

internal class CarromRooms(private val store: Store) : GameHandler {
    private val boards = HashMap<String, RalsatraState>()

    private fun board(room: Room) = boards.getOrPut(room.id) { ShotPhysics.initialState(room.capacity.coerceIn(2, 4)) }

    /** The board as the server holds it, for tests. */
    fun board(roomId: String): RalsatraState? = boards[roomId]

    override fun roomState(room: Room): Map<String, Any?> = mapOf("ralsatra" to boardJson(board(room)))

    override fun onJoin(sockets: Sockets, room: Room, user: User) {
        if (room.status == "active") sockets.sendToUser(user.id, "ralsatra/state", stateJson(room))
    }

    override fun onMessage(sockets: Sockets, room: Room, user: User, event: String, data: Map<*, *>): Boolean {
        if (event != "ralsatra/shot") return false
        val before = board(room)
        val seat = room.players.indexOfFirst { it.userId == user.id }
        val shotNo = (data["shotNo"] as? Number)?.toInt()
        val shot = listOf("position", "angle", "power").map { (data[it] as? Number)?.toInt() }
        val error = when {
            room.status != "active" || seat != before.seat -> "NOT_YOUR_TURN" to "Not your turn"
            shotNo != before.shot -> "STALE_SHOT" to "That shot was already played"
            shot.any { it == null } -> "INVALID_DATA" to "A shot needs a position, an angle and a power"
            else -> null
        }
        if (error != null) {
            sockets.sendToUser(user.id, "error", mapOf("code" to error.first, "message" to error.second))
            return true
        }
        val move = ShotPhysics.simulateShot(before, Piece(shot[0]!!, shot[1]!!, shot[2]!!), false)
        boards[room.id] = move.state
        sockets.sendToRoom(room, "ralsatra/result", stateJson(room) + mapOf(
            "shotNo" to shotNo, "shot" to mapOf("position" to move.shot.position, "angle" to move.shot.angle, "power" to move.shot.power),
            "before" to boardJson(before), "hash" to hash(move.state), "events" to move.events.map(::token),
        ))
        if (move.state.winner >= 0) end(sockets, room, room.players.filterIndexed { i, _ -> i % 2 == move.state.winner }.map { it.userId })
        return true
    }

    /** A player who leaves the room during the game loses it for their team. */
    override fun onLeave(sockets: Sockets, room: Room, userId: String, dropped: Boolean) {
        if (room.status != "active" || dropped || sockets.inRoom(room, userId)) return
        val team = room.players.indexOfFirst { it.userId == userId } % 2
        end(sockets, room, room.players.filterIndexed { i, _ -> i % 2 != team }.map { it.userId })
    }

    /** The room ends with [winners] first: history for every player, then `game_ended` with their XP. */
    private fun end(sockets: Sockets, room: Room, winners: List<String>) {
        finishRoom(store, room, winners + room.players.map { it.userId }.filter { it !in winners }, emptyMap())
        val xp = store.results.filter { it.matchId == room.id }.associate { it.userId to it.xp }
        sockets.sendToRoom(room, "game_ended", mapOf("winnerUserId" to winners.firstOrNull().orEmpty(), "xp" to xp, "room" to sockets.roomEventJson(room)))
    }

    private fun stateJson(room: Room): Map<String, Any?> = mapOf(
        "serverTime" to store.now().toEpochMilli(), "ralsatra" to boardJson(board(room)), "players" to roomJson(room)["players"],
        "turnEndsAt" to 0L, "status" to room.status,
    )

    private fun boardJson(b: RalsatraState): Map<String, Any?> = mapOf(
        "playerCount" to b.moveCount, "x" to b.pocketedAt.toList(), "y" to b.pieceTimes.toList(), "pocketed" to b.occupied.toList(),
        "seat" to b.seat, "queenStatus" to b.queenStatus.ordinal, "queenTeam" to b.pieceLimit, "winnerTeam" to b.winner,
        "shotNumber" to b.shot,
    )

    /** The board's hash as the app's room session checks it: FNV-64 over its fields, 16 lower-case hex digits. */
    private fun hash(b: RalsatraState): String {
        val hasher = StateHasher()
        hasher.update(b.moveCount.toLong())
        for (i in 0 until 19) {
            hasher.update(b.pocketedAt[i])
            hasher.update(b.pieceTimes[i])
            hasher.update(if (b.occupied[i]) 1L else 0L)
        }
        for (v in listOf(b.seat, b.queenStatus.ordinal, b.pieceLimit, b.winner, b.shot)) hasher.update(v.toLong())
        return java.lang.Long.toUnsignedString(hasher.hash, 16).padStart(16, '0')
    }

    /** The event's wire token. */
    private fun token(e: RulesEvent): String = when (e) {
        is PocketEvent -> "P${e.piece}@${e.pocket}:${e.time}"
        StrikerFoul -> "FS"
        is QueenPocketed -> "QP${e.team}"
        is QueenCovered -> "QC${e.team}"
        QueenReturned -> "QR"
        is CoinReturned -> "R${e.piece}"
        is LastCoinReturned -> "L${e.piece}"
        is ExtraTurn -> "C${e.seat}"
        is NextTurn -> "T${e.seat}"
        is GameWon -> "W${e.team}"
    }
}
