/*
 * Match-search event carrying what a game screen needs to start; currentTurn defaults to 0.
 */
package matchsearch

data class NavigateToGame(
    val roomId: String,
    val playersJson: String,
    val playerCount: Int,
    val currentTurn: Int = 0,
    val gameType: String,
) : MatchSearchEvent()
