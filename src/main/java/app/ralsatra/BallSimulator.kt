package app.ralsatra

/**
 * Scratch bodies of one shot: the 19 pieces and the striker (index 19), in fixed point (65536 to
 * the board unit). A body is on the board while [active].
 */
class BallSimulator {
    val x = LongArray(20)
    val y = LongArray(20)
    val vx = LongArray(20)
    val vy = LongArray(20)
    val radius = LongArray(20)
    val mass = LongArray(20)
    val active = BooleanArray(20)

    /** Ticks simulated so far. */
    var steps = 0

    /** One (piece, pocket, tick) triple per body that dropped, in order. */
    val pocketEvents = ArrayList<IntArray>()

    /** A body whose centre comes inside a pocket disk drops. */
    val pocketRadiusSq: Long = BoardConstants2.pocketCenter * BoardConstants2.pocketCenter

    fun isMoving(i: Int): Boolean = vx[i] != 0L || vy[i] != 0L

    fun snapshot(): SimSnapshot {
        val coords = LongArray(40)
        var mask = 0
        for (i in 0 until 20) {
            coords[i * 2] = x[i]
            coords[i * 2 + 1] = y[i]
            if (active[i]) mask = mask or (1 shl i)
        }
        return SimSnapshot(steps, coords, mask)
    }
}

/**
 * The bodies at tick [time]: [coords] holds x and y of body i at 2i and 2i+1, and bit i of
 * [occupied] is set while body i is on the board.
 */
class SimSnapshot(val time: Int, val coords: LongArray, val occupied: Int)
