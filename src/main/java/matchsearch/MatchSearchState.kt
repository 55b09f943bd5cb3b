/*
 * Immutable snapshot of one match search: the user's own profile, players found against players
 * required, and the opponents and room once a match is found.
 */
package matchsearch

data class MatchSearchState(
    val mode: String,
    val playersFound: Int,
    val playersRequired: Int,
    val isSearching: Boolean,
    val matchFound: Boolean,
    val opponent: OpponentInfo?,
    val opponents: List<OpponentInfo>,
    val roomId: String?,
    val userName: String,
    val userAvatar: String?,
    val userId: String?,
    val userLevel: Int?,
    val userXp: Int?,
    val gameId: String,
    val haptics: Boolean,
    /** My all-time leaderboard rank, once loaded. */
    val myRank: Int? = null,
)
