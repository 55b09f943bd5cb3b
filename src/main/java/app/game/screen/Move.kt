package app.game.screen

data class Move(val seat: Int, val from: Int, val to: Int, val path: List<Int>) : TurnEvent() {
    /**
     * Returns the constructor seat through the TurnEvent accessor.
     */
    override fun seat(): Int = seat
}
