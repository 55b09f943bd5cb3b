/*
 * Holds the Game History screen's Orbit container, and creating the container runs the shared load
 * function with this view model. Refresh, load-more and paged loads are intents handed to outside
 * functions that get this instance and reach the use case and preferences through public getters.
 * The toUiItem extension turns server history items into display items, flagging a player row as
 * the viewer's only when its userId equals currentUserId.
 */
package com.zalritec.khelwala.feature.history

import androidx.lifecycle.ViewModel
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.domain.repository.EngagementRepository
import com.zalritec.khelwala.domain.repository.GameHistoryItem
import com.zalritec.khelwala.domain.usecase.history.GetGameHistoryUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import feature.history.ui.GameHistory
import feature.history.ui.GameMode
import feature.history.ui.GameHistory.Result as GameResult
import feature.history.ui.HistoryPlayer
import feature.history.ui.HistoryState
import feature.history.ui.loadHistory
import feature.history.ui.parseIsoMillis
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import logging.Logger
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container
import feature.history.ui.LoadHistoryIntent
import feature.history.ui.loadMoreHistoryIntent
import feature.history.ui.refreshHistoryIntent
import app.auth2.PreferencesStore

/**
 * Drives the Game History screen.
 */
@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val getGameHistoryUseCase: GetGameHistoryUseCase,
    private val preferencesDataStore: PreferencesStore,
    val engagementRepository: EngagementRepository,
) : ViewModel(), ContainerHost<HistoryState, Nothing> {

    /**
     * While this is null, no player row is flagged as the viewer's, because a null userId is ruled
     * out first.
     */
    var currentUserId: String? = null

    fun GameHistoryItem.toUiItem(): GameHistory = GameHistory(
        id = id,
        opponentName = opponentName ?: if (mode == "ai") "KhelWala Bot" else "Unknown",
        opponentAvatar = opponentAvatar,
        players = players.map { p ->
            HistoryPlayer(
                p.displayName,
                p.avatar,
                p.placement,
                p.score,
                p.userId != null && p.userId == currentUserId
            )
        },
        mode = when (mode) {
            "2p" -> GameMode.TWO_PLAYER
            "4p" -> GameMode.FOUR_PLAYER
            "ai" -> GameMode.AI
            else -> GameMode.TWO_PLAYER
        },
        result = when (result.lowercase()) {
            "win", "won" -> GameResult.WIN
            "loss", "lost" -> GameResult.LOSS
            else -> GameResult.DRAW
        },
        placement = placement,
        timeAgo = formatRelativeTime(endedAt),
        gameType = GameType.fromId(gameType),
        xpEarned = xpEarned,
        score = score,
        endedAtMillis = parseIsoMillis(endedAt),
        // without a stored duration, derive it from the start/end times (1 s to 6 h)
        durationSeconds = duration.takeIf { it > 0 } ?: run {
            // Both times must parse, or there is no duration. For example, a start at 10:00:00 and
            // an end at 10:05:30 give 330 s, while an end before the start gives null.
            val s = parseIsoMillis(startedAt) ?: return@run null
            val e = parseIsoMillis(endedAt) ?: return@run null
            ((e - s) / 1000).takeIf { it in 1L..21_600L }?.toInt()
        },
    )

    /**
     * Turns an ISO UTC timestamp into a short age label, and falls back to "Recently" for null,
     * blank or unparseable input.
     */
    private fun formatRelativeTime(dateString: String?): String {
        val isoDate = dateString ?: return "Recently"

        if (isoDate.isBlank()) return "Recently"

        // Try each date format in turn
        val formats = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'"
        )

        // The millisecond pattern is tried before the whole-second one, and the first pattern that
        // parses without throwing wins.
        var date: Date? = null
        for (format in formats) {
            try {
                // A new formatter is built for each attempt with its zone forced to UTC, because
                // the quoted Z is matched as a literal and not read as a zone.
                val sdf = SimpleDateFormat(format, Locale.US)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                date = sdf.parse(isoDate)
                break
            } catch (_: Exception) {
                continue
            }
        }

        if (date == null) {
            Logger.debug("Failed to parse date: $isoDate")
            return "Recently"
        }

        val now = Date()
        val diffMs = now.time - date.time
        // Each unit is truncated by integer division: a gap of 125 minutes gives 2 hours and 0
        // days, so the label is "2h ago".
        val diffMins = diffMs / (1000 * 60)
        val diffHours = diffMins / 60
        val diffDays = diffHours / 24

        // A future time gives a negative gap and so shows "Just now". Gaps under 30 days show
        // whole weeks, so 20 days is "2w ago".
        return when {
            diffMins < 1 -> "Just now"
            diffMins < 60 -> "${diffMins}m ago"
            diffHours < 24 -> "${diffHours}h ago"
            diffDays < 7 -> "${diffDays}d ago"
            diffDays < 30 -> "${diffDays / 7}w ago"
            else -> {
                val sdf = SimpleDateFormat("dd MMM yyyy", Locale.US)
                sdf.format(date)
            }
        }
    }

    /**
     * Starts with an empty list, and the block runs the load function on this view model when
     * Orbit creates the container.
     */
    override val container = container<HistoryState, Nothing>(
        HistoryState(emptyList(), 0, false, false, true, 0, null, null, null, null, null, null)
    ) {
        loadHistory(this@HistoryViewModel)
    }

    /** The container, under the name the screen reads. */
    val stateHolder get() = container
    /**
     * Public aliases for the private dependencies, so the outside intent functions given this
     * instance can reach them.
     */
    val historyUseCase get() = getGameHistoryUseCase
    val preferences get() = preferencesDataStore

    /** Reloads the first page, bypassing the server's cache (pull to refresh, the refresh button). */
    fun refresh() = intent { refreshHistoryIntent(this@HistoryViewModel) }

    /** Appends the next page while the server has more. */
    fun loadMore() = intent { loadMoreHistoryIntent(this@HistoryViewModel) }

    /**
     * Loads a page through an Orbit intent whose transformer is built from the reset flag and this
     * view model.
     */
    fun loadHistory(reset: Boolean) = intent(transformer = LoadHistoryIntent(reset, this))
}
