/*
 * Turns UI events into view-model intents, choosing the branch by an id fixed at construction. Ids
 * 0 to 4 cast the event payload to the type each intent needs. Ids 5 and up handle an activity
 * result and may start a new AI game.
 */
package app.home

import android.app.Activity
import androidx.activity.result.ActivityResult
import logging.Logger
import com.zalritec.khelwala.core.model.GameInvite
import com.zalritec.khelwala.domain.repository.ChallengePeriod
import com.zalritec.khelwala.feature.home.HomeViewModel
import org.orbitmvi.orbit.syntax.simple.intent

class HomeEventHandler(
    private val eventId: Int,
    private val viewModel: HomeViewModel
) : (Any?) -> Unit {
    /**
     * The payload must match the id's expected type: a GameInvite for 0, a String for 1 to 3, and
     * a ChallengePeriod for 4. A wrong type throws ClassCastException here.
     */
    override fun invoke(event: Any?) {
        when (eventId) {
            0 -> viewModel.intent { acceptGameInvite(event as GameInvite) }
            1 -> viewModel.intent { declineGameInvite(event as String) }
            2 -> viewModel.intent { acceptFriendRequest(event as String) }
            3 -> viewModel.intent { rejectFriendRequest(event as String) }
            4 -> viewModel.intent { onChallengeTabSelected(event as ChallengePeriod) }
            // Id 5 and any other id act the same way. The game restarts only when the result is
            // RESULT_OK and the returned intent carries a true playAgain extra; a missing extra
            // defaults to false. Id 5 also writes a debug log line.
            5 -> {
                val result = event as ActivityResult
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    if (data != null && data.getBooleanExtra("playAgain", false) == true) {
                        Logger.debug("Play Again tapped — restarting AI game")
                        // playerCount is read here, before the intent is dispatched, so the new
                        // game uses the count held when the result arrived.
                        val playerCount = viewModel.playerCount
                        viewModel.intent { createAiGame(playerCount) }
                    }
                }
            }
            else -> {
                val result = event as ActivityResult
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    if (data != null && data.getBooleanExtra("playAgain", false)) {
                        val playerCount = viewModel.playerCount
                        viewModel.intent { createAiGame(playerCount) }
                    }
                }
            }
        }
    }
}
