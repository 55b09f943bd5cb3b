/*
 * Reads the signed-in user's or guest's profile from preferences and picks an intent builder by
 * the view model's mode: online, pass-and-play, or an AI game otherwise. The builder is published
 * on the view model's state flow rather than launched here, so whoever observes it supplies the
 * Context.
 */
package snakes.ui

import android.content.Context
import android.content.Intent
import snakes.ui.SnakesPassIntent as DispatchLambda
import com.zalritec.khelwala.feature.games.snakes.SnakesViewModel
import kotlinx.coroutines.flow.first

internal suspend fun SnakesLaunchCoroutine(viewModel: SnakesViewModel) {
    val prefs = viewModel.prefs
    val isGuest = !prefs.isLoggedInFlow.first()
    // A null or blank name becomes "You".
    val name = (if (isGuest) prefs.getGuestName() else prefs.userNameFlow.first()).let { if (it == null || it.isBlank()) "You" else it }
    val userId = (if (isGuest) prefs.getGuestId() else prefs.getUserId()) ?: "local-1"
    // Guests never carry an avatar.
    val avatar = if (isGuest) null else prefs.userAvatarFlow.first()
    val onStartGame: (Context) -> Intent = when (viewModel.mode) {
        "online" -> SnakesLaunchIntent(userId, viewModel.tokenProvider.accessToken ?: "", viewModel.roomId ?: "", viewModel, 1)
        // Seats are "name~flag" entries separated by '|'; a flag of 1 marks the seat.
        "pass" -> (viewModel.seats ?: "Player 1~0|Player 2~0").split('|').map { line ->
            line.substringBefore('~') to line.endsWith("~1")
        }.let { DispatchLambda(12, it, avatar) }
        else -> SnakesLaunchIntent(userId, name, avatar, viewModel, 0)
    }
    viewModel.stateFlow.value = onStartGame
}
