/*
 * Match-search event that asks for a game against the computer with a game type and seat count.
 */
package matchsearch

data class PlayVsComputer(
    val gameType: String,
    val seats: Int,
) : MatchSearchEvent()
