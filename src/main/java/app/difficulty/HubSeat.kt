/*
 * Holds one seat's player name and whether a computer plays it.
 */
package app.difficulty

data class HubSeat(val name: String, val computer: Boolean)
