package game.core

import com.zalritec.khelwala.core.game.offline.engine.RuleViolation
import com.zalritec.khelwala.core.model.LudoConstants

/**
 * Board geometry of the offline Ludo room, on the squares of LudoConstants: the 52-square ring
 * (0..51), each colour's start square, the turn square two behind it where the colour leaves the
 * ring, and its home lane (base 100/200/300/400, finish at base + 5).
 */
object GameRules {
    /** SAFE_SQUARES[i] is true for the safe ring squares. */
    val SAFE_SQUARES = BooleanArray(LudoConstants.MAIN_TRACK_SIZE) { it in LudoConstants.SAFE_POSITIONS }

    /** The ring square a colour's pawns start from and count their progress from. */
    fun getHomeRunOffset(color: String): Int = LudoConstants.getStartPosition(color)

    /** The last square of a colour's lane, where its pawns finish. */
    fun getHomeLaneEntry(color: String): Int = LudoConstants.getFinishPosition(color)

    /** Steps into the colour's own lane (0 on its first square, 5 at the finish), or -1. */
    fun getLaneOffset(pos: Int, color: String): Int {
        val base = LudoConstants.getHomeBase(color)
        return if (pos in base..LudoConstants.getFinishPosition(color)) pos - base else -1
    }

    fun isInLane(pos: Int, color: String): Boolean = getLaneOffset(pos, color) >= 0

    /**
     * Where a pawn of [color] on [pos] lands after [steps]: round the ring, into the lane after
     * the turn square, up to the finish exactly. Int.MIN_VALUE when the move overshoots the
     * finish or [pos] is no square of this colour's path.
     */
    fun advancePosition(pos: Int, steps: Int, color: String): Int {
        val lane = getLaneOffset(pos, color)
        if (lane >= 0) {
            return if (lane + steps <= LudoConstants.HOME_PATH_SIZE - 1) pos + steps else Int.MIN_VALUE
        }
        if (pos !in 0 until LudoConstants.MAIN_TRACK_SIZE) return Int.MIN_VALUE
        val size = LudoConstants.MAIN_TRACK_SIZE
        val toTurn = (LudoConstants.getTurnPosition(color) - pos + size) % size
        if (steps <= toTurn) return (pos + steps) % size
        val offset = steps - toTurn - 1
        return if (offset <= LudoConstants.HOME_PATH_SIZE - 1) LudoConstants.getHomeBase(color) + offset else Int.MIN_VALUE
    }

    /**
     * Marks [userId]'s board loaded; the room's [GameRoom2.round] counts the loaded boards. True once every
     * person in the room has loaded (computer seats need no board).
     */
    fun markPlayerReady(room: GameRoom2, userId: String): Boolean {
        val player = room.findPlayer(userId) ?: throw RuleViolation("PLAYER_NOT_FOUND", "No player $userId in the room")
        player.boardLoaded = true
        room.round = room.players.count { it.boardLoaded }
        return room.players.all { it.isAi || it.boardLoaded }
    }
}
