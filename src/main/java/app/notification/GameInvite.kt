package app.notification

import app.notification.Content as AppHelpers
import com.zalritec.khelwala.core.model.GameType

/**
 * Fields of a game invite: the invite and room ids, the sender's name, the game and
 * when the invite expires.
 */
data class GameInvite(
    val inviteId: String,
    val roomId: String,
    val fromName: String,
    val game: GameType,
    val expiresAt: Long,
) : AppHelpers()
