package feature.history.ui

import com.zalritec.khelwala.core.model.GameType

/**
 * One finished game as listed in history; endedAtMillis and durationSec may be null.
 */
data class GameHistory(
    val id: String,
    val opponentName: String,
    val opponentAvatar: String?,
    val players: ArrayList<HistoryPlayer>,
    val mode: GameMode2,
    val result: GameResult,
    val placement: Int,
    val timeAgo: String,
    val game: GameType,
    val xpEarned: Int,
    val score: Int,
    val endedAtMillis: Long?,
    val durationSec: Int?,
)
