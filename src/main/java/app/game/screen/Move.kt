/*
 * A turn event carrying a seat, its from and to squares, and a path.
 */
package app.game.screen

data class Move(val path: List<Int>, val seat: Int, val from: Int, val to: Int) : TurnEvent() {
    override fun seat(): Int = seat
}
