/*
 * Holds one finished game for the history list: opponent, every player's standing, mode, the
 * viewer's result and placement, rewards, and an optional end time and duration.
 */
package feature.history.ui

import com.zalritec.khelwala.core.model.GameType

data class GameHistory(
    val id: String,
    val opponentName: String,
    val opponentAvatar: String?,
    val players: List<HistoryPlayer>,
    val mode: GameMode,
    val result: Result,
    val placement: Int,
    val timeAgo: String,
    val gameType: GameType,
    val xpEarned: Int,
    val score: Int,
    val endedAtMillis: Long?,
    val durationSeconds: Int?,
) {
    /** The viewer's result in this game. */
    enum class Result { WIN, LOSS, DRAW }
}
