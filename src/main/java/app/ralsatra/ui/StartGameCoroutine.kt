/*
 * Reads the player's identity from preferences, using guest values when the user is logged out. It
 * then picks an intent factory for the view model's mode and publishes it to the view model's
 * state. Each factory builds a RalsatraActivity intent from a Context supplied later.
 */
package app.ralsatra.ui

import android.content.Context
import android.content.Intent
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import com.zalritec.khelwala.feature.games.ralsatra.RalsatraViewModel
import kotlinx.coroutines.flow.first

internal suspend fun startGameCoroutine(viewModel: RalsatraViewModel) {
    val preferences = viewModel.preferences
    val isGuestLogin = !preferences.isLoggedInFlow.first()
    val resolvePrimarySource =
        if (isGuestLogin) preferences.getGuestName() else preferences.userNameFlow.first()
    // A null or blank name falls back to "You"; for example, a guest name of "  " becomes "You".
    val playerName = resolvePrimarySource?.takeUnless { it.isBlank() } ?: "You"
    val resolveSecondarySource = if (isGuestLogin) preferences.getGuestId() else preferences.getUserId()
    // Only null falls back to "local-1"; an empty id is passed through unchanged.
    val playerId = resolveSecondarySource ?: "local-1"
    // Guests always get a null avatar extra.
    val playerAvatar = if (isGuestLogin) null else preferences.userAvatarFlow.first()
    val mode = viewModel.mode
    val passAndPlayIntentFactory = {
            appContext: Context -> dispatchPassAndPlayIntent(appContext, viewModel, playerAvatar)
    }
    // Difficulty is read when the intent is built, not when this coroutine runs.
    val aiIntentFactory = {
            appContext: Context ->
        Intent(appContext, RalsatraActivity::class.java)
            .putExtra("ralsatra_mode", "ai")
            .putExtra("ralsatra_user_id", playerId)
            .putExtra("ralsatra_name", playerName)
            .putExtra("ralsatra_avatar", playerAvatar)
            .putExtra("ralsatra_difficulty", viewModel.difficulty.name)
    }
    // Any mode other than "online" or "pass", including null, gets the AI factory.
    val intentFactory =
        if (mode == "online") {
            // Token and room are read when the game starts, the voice flag when the intent is built
            val accessToken = viewModel.tokenProvider.accessToken.orEmpty()
            // A missing token or room becomes an empty string rather than a null extra.
            val roomId = viewModel.room.orEmpty()
            val onlineIntentFactory = {  appContext: Context ->
                Intent(appContext, RalsatraActivity::class.java)
                    .putExtra("ralsatra_mode", "online")
                    .putExtra("ralsatra_user_id", playerId)
                    .putExtra("ralsatra_token", accessToken)
                    .putExtra("ralsatra_room", roomId)
                    .putExtra("ralsatra_voice", viewModel.voiceEnabled)
            }
            onlineIntentFactory
        } else if (mode == "pass") passAndPlayIntentFactory else aiIntentFactory

    // Publishing the factory is what makes RalsatraScreen launch the game.
    viewModel.mutableState.value = intentFactory
}
