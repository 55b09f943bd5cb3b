/*
 * Builds the intent that opens the game screen, registers the app's notification channels,
 * converts two-character board square names to indices, and ranks two seats at the end of a round.
 * The functions are independent and share no state.
 */
package app.util2

import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.core.model.GameType
import mind.ui.MindSeat
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent

fun createGameIntent(
    context: Context,
    roomId: String,
    gameId: String,
    token: String?,
    userId: String?,
    aiPlayersJson: String?,
    playerCount: Int,
    currentTurn: Int,
    voiceEnabled: Boolean,
): Intent {
    return Intent(context, GameActivity::class.java).apply {
        putExtra("room_id", roomId)
        putExtra("game_id", gameId)
        putExtra("auth_token", token)
        putExtra("user_id", userId)
        putExtra("ws_url", "https://ws.example")
        putExtra("voice_enabled", voiceEnabled)
        // The AI seat list, player count and current turn are added together, and only when the
        // JSON is non-blank; otherwise the receiving screen finds none of the three extras.
        if (!aiPlayersJson.isNullOrBlank()) {
            putExtra("ai_players_json", aiPlayersJson)
            putExtra("player_count", playerCount)
            putExtra("current_turn", currentTurn)
        }
    }
}

fun ContextWrapper.createNotificationChannels() {
    // Returns without creating channels if the manager service is unavailable.
    val notificationManager = getSystemService(NotificationManager::class.java) ?: return
    val friendsChannel = NotificationChannel(
        "friends",
        getString(R.string.notification_channel_friends),
        NotificationManager.IMPORTANCE_HIGH
    ).apply {
        description = getString(R.string.notification_channel_friends_desc)
    }
    val gameInvitesChannel = NotificationChannel(
        "game_invites",
        getString(R.string.notification_channel_game_invites),
        NotificationManager.IMPORTANCE_HIGH
    ).apply {
        description = getString(R.string.notification_channel_game_invites_desc)
        enableVibration(true)
    }
    val systemNewsChannel = NotificationChannel(
        "news",
        getString(R.string.notification_channel_news),
        NotificationManager.IMPORTANCE_DEFAULT
    ).apply {
        description = getString(R.string.notification_channel_news_desc)
    }
    notificationManager.createNotificationChannels(
        listOf(
            friendsChannel,
            gameInvitesChannel,
            systemNewsChannel
        )
    )
    // Runs after creation, and its id differs from all three channels created above, so none of
    // them is removed.
    notificationManager.deleteNotificationChannel("khelwala_notifications")
}

/**
 * Maps file a–h and rank 1–8 to rank*8+file; for example "e4" gives f=4, r=3 and returns 28. Wrong
 * length or an out-of-range character, as in "i1" or "a9", returns -1.
 */
fun String.squareNotation(): Int {
    if (length != 2) return -1
    val f = this[0] - 'a'
    val r = this[1] - '1'
    return if (f in 0..7 && r in 0..7) r * 8 + f else -1
}

/** Returns 0 if [a] wins, 1 if [b] wins, -1 on a tie, or null when no winner is decided yet. */
fun compareCandidates(
    game: GameType,
    a: MindSeat,
    b: MindSeat,
    isTimeLimitScoredRound: Boolean,
): Int? {
    val candidateDone = a.done
    val candidateScore = a.score
    val bestDone = b.done
    val bestScore = b.score
    // Branches on the enum position, so reordering GameType entries changes which rule each game
    // uses.
    return when (game.ordinal) {
        6 -> when {
            // The later finish time loses; equal times return 0, so a wins and this branch never
            // reports a tie.
            candidateDone && bestDone -> if (a.doneMs > b.doneMs) 1 else 0
            candidateDone -> 0
            bestDone -> 1
            isTimeLimitScoredRound -> when {
                candidateScore > bestScore -> 0
                bestScore > candidateScore -> 1
                else -> -1
            }

            else -> null
        }

        // A result is decided once both seats are done, the round is time-scored, or a finished
        // seat already trails or leads the other on score.
        7 -> if ((candidateDone && bestDone) || isTimeLimitScoredRound
            || (candidateDone && bestScore > candidateScore)
            || (bestDone && candidateScore > bestScore)
        ) {
            when {
                candidateScore > bestScore -> 0
                bestScore > candidateScore -> 1
                // Lives break a score tie; for example, scores 5 and 5 with lives 2 and 1 give 0.
                a.lives > b.lives -> 0
                b.lives > a.lives -> 1
                else -> -1
            }
        } else {
            null
        }

        else -> if (isTimeLimitScoredRound) {
            // Other games are decided only in a time-scored round, by score alone.
            when {
                candidateScore > bestScore -> 0
                bestScore > candidateScore -> 1
                else -> -1
            }
        } else {
            null
        }
    }
}
