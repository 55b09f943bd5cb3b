package app.game.screen

/** The turn events that the local engine writes besides the Java ones (gaps P2 §2D). */
typealias SnakeEvent = TurnEvent

/** A seat out of missed turns left the game. */
data class PlayerRemoved(val seat: Int) : TurnEvent() {
    override fun seat(): Int = seat
}

/** A seat's turn ran out. */
data class TurnMissed(val seat: Int) : TurnEvent() {
    override fun seat(): Int = seat
}

/** A pawn on square 100. */
val SnakesPlayer.finished: Boolean get() = position >= 100

/** How a pawn moves on the board: not at all, one square's hop, a glide of several, up a ladder, down a snake. */
enum class PawnMove { NONE, HOP, GLIDE, LADDER, SNAKE }
typealias EffectKind = PawnMove

/** One seat's pawn as drawn: its square, the move under way and when it landed. */
class SeatEffect {
    var square = -1
    var type = PawnMove.NONE
    var from = 0
    var to = 0
    var startTime = 0f
    var duration = 0f
    var landedAt = -10f
    var kind: PawnMove
        get() = type
        set(value) { type = value }
}

/** A seat rolling again after a six (the sixes in a row): a computer then rolls sooner. */
val SnakesState.moveFrom: Int get() = sixes
