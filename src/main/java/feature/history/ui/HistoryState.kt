/*
 * Immutable snapshot of the screen. It holds the loaded games, the paging fields (total, offset,
 * hasMore and the two loading flags), the viewer's avatar, name and id, an error message, and the
 * streak counts.
 */
package feature.history.ui

data class HistoryState(
    val games: List<GameHistory> = emptyList(),
    val totalGames: Int = 0,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val currentOffset: Int = 0,
    val myAvatar: String? = null,
    val myName: String? = null,
    val myId: String? = null,
    val error: String? = null,
    val currentStreak: Int? = null,
    val bestStreak: Int? = null,
)
