/*
 * Immutable seat record; id and isBot are read-only aliases of seatId and isComputer.
 */
package app.dradato

data class RalsatraSeat(val seatId: String, val name: String, val avatar: String?, val isComputer:Boolean = false, val isLocal: Boolean = false, val missedTurns: Int = 0, val active:Boolean = true) {
    val id: String get() = seatId
    val isBot: Boolean get() = isComputer
}
