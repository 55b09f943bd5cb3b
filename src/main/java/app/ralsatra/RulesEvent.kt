package app.ralsatra

/** What the rules report for a shot, in the order they happen. */
sealed interface RulesEvent

/** Piece [piece] (19 is the striker) fell into pocket [pocket] at tick [time]. */
data class PocketEvent(val piece: Int, val pocket: Int, val time: Int) : RulesEvent

/** The striker was pocketed. */
object StrikerFoul : RulesEvent

/** Team [team] pocketed the queen; it must cover her with its next coin. */
data class QueenPocketed(val team: Int) : RulesEvent

/** Team [team] covered the queen. */
data class QueenCovered(val team: Int) : RulesEvent

/** The queen went back to the board. */
object QueenReturned : RulesEvent

/** Coin [piece] went back to the board after a foul. */
data class CoinReturned(val piece: Int) : RulesEvent

/** Coin [piece] went back because its colour was cleared before the queen was covered. */
data class LastCoinReturned(val piece: Int) : RulesEvent

/** Seat [seat] shoots again. */
data class ExtraTurn(val seat: Int) : RulesEvent

/** The turn passes to seat [seat]. */
data class NextTurn(val seat: Int) : RulesEvent

/** Team [team] won. */
data class GameWon(val team: Int) : RulesEvent
