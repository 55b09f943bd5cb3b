/*
 * Holds one game room's turn state and its seated players, and changes that state in place.
 * addPlayer seats players up to the mode's limit and gives each a color and start square.
 * advanceTurn moves turnIndex to the next player whose state is ACTIVE or DISCONNECTED, the same
 * states countActivePlayers counts. copy gives a snapshot whose player list and pawn arrays are
 * separate from the original's. stateHash reduces turn counters, pawns, states and scores to a
 * short fingerprint.
 */
package game.core

import java.security.MessageDigest

class GameRoom2(val roomId: String, val mode: String, var status: String, var turnIndex: Int, var turnCount: Long,
                var idleTicks: Int,var roundNumber: Int, val players: MutableList<RoomPlayer>, var createdAt: Long, var updatedAt: Long,
                var turnStartTime: Long, var turnDeadline: Long, val startedAt: Long, var version: Int, var timerPhase: String,
                var pendingMoves: Int, var revision: Int, var paused: Boolean, var started: Boolean, var round: Int,
                var lastActionAt: Long, val timeLimit: Long, var lastUpdateAt: Long, var turnsPlayed: Int, val endReason: String,
                var winnerId: String, val matchId: String, val createdAtMs: Long, var timerAtMs: Long, var botTurnAtMs: Long, var deadlineAtMs: Long,
                var aiPhase: AiPhase, var botTurnDelay: Int, var botMoveDelay: Int) {


    /** Number of players that are active or disconnected */
    fun countActivePlayers():Int {
         var count = 0
        if(!players.isEmpty()) {
            for (item in players) {
                if (item.state == "ACTIVE" || item.state == "DISCONNECTED")
                    ++count
            }
        }
        return count
    }


    fun addPlayer(userId:String, displayName:String, avatarUrl:String, isAi: Boolean, now: Long): RoomPlayer? {

       // Only mode "4p" allows four seats; every other mode, including "ai", is capped at two.
       var playerCount = 2
        if (mode == "4p")
            playerCount = 4

        // Check if already a player
        for (p in players)
            // A repeated userId returns the existing seat unchanged, so joining twice never takes
            // a second seat or touches lastUpdateAt.
            if (p.userId == userId)
                return p

        // A full room yields null, and the list is not modified.
        if (players.size >= playerCount)
            return null
        // Colors follow seat order: in "2p" the second joiner has index 1 and gets "blue", which
        // maps to colorIndex 2 and start square 26.
        val colors = if (mode == "2p" || mode == "ai") COLORS_2P else COLORS_4P
        val color = colors[players.size % colors.size]
        val colorIndex = when(color) {
            "red" -> 0
            "green" -> 1
            "blue" -> 2
            "yellow" -> 3
            else -> 0
        }
        // All four pawns begin on this square, and each color's start is 13 squares after the
        // previous one.
        val startPos = when(colorIndex) {
            0 -> 0   // RED start
            1 -> 13  // GREEN start
            2 -> 26  // BLUE start
            3 -> 39  // YELLOW start
            else -> 0
        }

       val player = RoomPlayer(
            userId = userId,
            displayName= displayName,
           avatarUrl = avatarUrl,
           color = color,
           pawns = intArrayOf(startPos, startPos, startPos, startPos),
            pawnScores = IntArray(4),
            state = "ACTIVE",
           score = 0,
           placement = 0,
            seat = 0,
            isAi =isAi,
            ready = true,
            eliminated = false,
            wsConnected= false,
            joinedAt = 0,
            lastEventAt = 0,
            lastMoveAt = 0,
            lastSeenAt = 0,
            timeoutAt = 0,
            graceUntil = 0

        )
        players.add(player)
        lastUpdateAt = now
        return player
    }

    /** Advance to the next active or disconnected player */
    fun advanceTurn(now: Long) {
        val n = players.size
        if (n == 0) return

        val saved = turnIndex
        for (i in 0 until n) {
            // The scan starts just after the current seat and wraps around, so the current player
            // is checked last. With n=4 and turnIndex=3 it checks 0, 1, 2, then 3.
            val next = (turnIndex + 1 + i) % n
            if (players[next].state == "ACTIVE"
                || players[next].state == "DISCONNECTED") {
                turnIndex = next
                turnCount++
                idleTicks = 0
                turnStartTime = now
                // The deadline is 7000 after now, in whatever units the caller passes for now.
                turnDeadline = now + 7000L
                turnsPlayed++
                return
            }
        }
        // When no seat qualifies, turnIndex is unchanged and no counters or timers move.
        turnIndex = saved
    }

    fun copy(): GameRoom2 {
        // Players are copied one by one into a new list, so changes to the copy's pawns or states
        // leave this room alone. aiPhase and the other fields are passed as they stand.
        return GameRoom2(roomId,mode,status,turnIndex,turnCount,idleTicks, roundNumber,
            ArrayList(players.map { it.copy() } ), createdAt,updatedAt,turnStartTime,turnDeadline, startedAt,
            version, timerPhase,pendingMoves,revision, paused,started,round
            ,lastActionAt, timeLimit,lastUpdateAt,turnsPlayed,endReason,winnerId,matchId,
                    createdAtMs,timerAtMs,botTurnAtMs,deadlineAtMs,aiPhase, botTurnDelay,botMoveDelay)

    }

    /** Get current player */
    fun currentPlayer(): RoomPlayer? = players.getOrNull(turnIndex)

    /** Get player by userId */
    fun findPlayer(userId: String): RoomPlayer? = players.find { it.userId == userId }

    /** Get player index by userId */
    fun indexOfPlayer(userId: String): Int = players.indexOfFirst { it.userId == userId }

    /** First 16 hex digits of the SHA-256 hash of the game state */
    fun stateHash(): String {
        // Only roomId, the turn counters and each player's userId, four pawns, state and score go
        // in, so fields such as status or version never change the hash.
        val sb = StringBuilder()
        sb.append(roomId).append(':').append(turnIndex).append(':')
        sb.append(turnCount).append(':').append(idleTicks).append(':')
        for (p in players) {
            sb.append(p.userId).append(":[")
            for (j in 0 until 4) {
                if (j > 0) sb.append(' ')
                sb.append(p.pawns[j])
            }
            sb.append("]:").append(p.state).append(':').append(p.score).append(';')
        }
        val digest = MessageDigest.getInstance("SHA-256").digest(
            sb.toString().toByteArray(Charsets.UTF_8)
        )
        // Each byte becomes two lowercase hex digits, so the first 16 characters cover the first 8
        // bytes of the digest.
        return digest.joinToString("") { byte ->
            val v = byte.toInt() and 0xFF
            "0123456789abcdef"[v ushr 4].toString() + "0123456789abcdef"[v and 0xF].toString()
        }.substring(0, 16)
    }

    companion object {
        val COLORS_2P = arrayOf("red", "blue")
        val COLORS_4P = arrayOf("red", "green", "blue", "yellow")

    }
}
