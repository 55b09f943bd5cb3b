/*
 * Fetches the ICE config off the main thread. Unless voice already exists or the activity is
 * closing, it builds a VoiceManager and routes the client's unhandled events to it as signals. It
 * then stores the manager on the activity and refreshes the mic button.
 */
package app.game.screen

import app.game3.GameRoomClient
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import voice.VoiceManager
import logging.Logger

class VoiceInitializer(
    private val activity: SnakesActivity,
    private val client: GameRoomClient,
) {
    suspend operator fun invoke() {
        // A null config is still passed on to VoiceManager rather than ending setup.
        val config = withContext(Dispatchers.IO) { IceServerFetcher(activity).invoke() }
        // skip when voice is already set up or the activity is going away
        if (activity.voiceSession != null || activity.isFinishing || activity.isDestroyed) return
        try {
            val vs = VoiceManager(
                activity.applicationContext,
                activity.userId,
                client,
                config,
                { peers -> PositionLookup(activity, 1).invoke(peers) },
            )
            client.unhandledEventListener = { type, data -> vs.handleSignal(type, data) }
            activity.voiceSession = vs
            activity.updateMicButton()
        } catch (e: Exception) {
            // A failure before the assignment leaves voiceSession null, so a later call can try
            // again while the game goes on.
            Logger.warn(e, "Snakes voice failed; game unaffected")
        }
    }
}
