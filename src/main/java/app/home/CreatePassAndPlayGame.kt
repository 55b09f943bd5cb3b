package app.home

import app.game2.OfflineRooms
import app.game2.PlayerEntry
import app.game2.avatarUrl
import app.game2.cards
import app.game2.id
import app.game2.isSiteUser
import app.game2.name
import com.zalritec.khelwala.core.model.AIGameResult
import com.zalritec.khelwala.core.model.AIPlayer
import com.zalritec.khelwala.core.model.AIRoom
import com.zalritec.khelwala.core.model.AISettings
import com.zalritec.khelwala.feature.home.HomeViewModel
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import logging.Logger

/**
 * Starts a new pass-and-play game.
 *
 * The host's display name and the players in [invites] (each a name and a
 * flag, see [PlayerEntry]) are turned into an offline room, which is stored
 * in the state and handed to the screen to play (`NavigateToAIGame`).
 * Does nothing while a game is already being created.
 */
internal suspend fun HomeViewModel.CreatePassAndPlayGame(
    invites: ArrayList<Pair<String, Boolean>>,
): Any? = intent {
    // The flag checked here is cleared in the finally block, so a failed attempt does not block
    // later ones.
    if (state.isCreatingAIGame) return@intent
    reduce { HomeStateChange.StartCreatingAIGame }
    try {
        val players = invites.map { PlayerEntry(it.first, it.second) }
        val displayName = resolveDisplayName()
        val result = OfflineRooms.createPassAndPlay(displayName, players)
        // Each player's seat index is its position in the list returned by createPassAndPlay.
        val aiGameResult = AIGameResult(
            result.gameId,
            result.roomId,
            AIRoom(
                result.roomId,
                result.roomName,
                players = result.players.mapIndexed { index, offline -> AIPlayer(offline.id, offline.name, offline.avatarUrl, index, offline.color, offline.cards, offline.isSiteUser, offline.state) },
            ),
            AISettings(),
        )
        // Store the result in the state, then open the game.
        reduce { ApplyAiGameResult(aiGameResult) }
        postSideEffect(NavigateToAIGame(aiGameResult))
    } catch (e: Throwable) {
        Logger.error(e, "createPassAndPlayGame failed")
        // A generic message is used when the exception carries none.
        postSideEffect(ShowError(e.message ?: "Failed to start the game"))
    } finally {
        // Runs on success and failure alike; without it the guard above would refuse every later
        // call.
        reduce { HomeStateChange.StopCreatingAIGame }
    }
}
