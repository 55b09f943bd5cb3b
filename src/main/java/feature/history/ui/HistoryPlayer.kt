/*
 * One player's standing in a game; displayName and avatar may be null.
 */
package feature.history.ui

data class HistoryPlayer(
    val displayName: String?,
    val avatar: String?,
    val placement: Int,
    val score: Int,
    val isSelf: Boolean,
)
