package game.core

class RoomPlayer(val userId: String, var displayName: String,
                 var avatarUrl: String, val color: String, val pawns: IntArray, val pawnScores: IntArray, var state: String,
                 var score: Int, var placement: Int, val seat: Int, val isAi: Boolean, var ready: Boolean,
                 var eliminated: Boolean, var wsConnected: Boolean, var joinedAt: Long, val lastSeenAt: Long, var lastMoveAt: Long,
                 val lastEventAt: Long, val timeoutAt: Long, val graceUntil: Long) {

    /** Steps each pawn has gone from its start square. */
    val pawnSteps = IntArray(4)

    /** Set once this player's client reported its board loaded (game/board_loaded). */
    var boardLoaded = false

    /** Turns this player missed (each costs a heart). */
    var skipLivesUsed = 0


    /**
     * Gives fresh pawns and pawnScores arrays, so moving a copy's pawns leaves this player
     * unchanged; other fields are primitives or immutable strings.
     */
    fun copy(): RoomPlayer {
        val c = RoomPlayer(userId,displayName, avatarUrl,  color, pawns.copyOf(), pawnScores.copyOf(),state, score,placement , seat, isAi,ready,eliminated,wsConnected,joinedAt, lastSeenAt,
           lastMoveAt,lastEventAt,timeoutAt,graceUntil)
        pawnSteps.copyInto(c.pawnSteps)
        c.boardLoaded = boardLoaded
        c.skipLivesUsed = skipLivesUsed
        return c
    }
}
