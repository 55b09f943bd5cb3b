/*
 * Builds a VoiceManager that signals through the room session, routes the session's messages to it
 * and publishes it as the activity's onlineRoom. A peer change posts a UI refresh on the main
 * thread.
 */
package app.ralsatra

import app.dradato.RalsatraRoomSession
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import voice.VoiceManager

/** Fetches ICE servers off the main thread, then starts voice once for a live activity. */
suspend fun setupVoice(
    activity: RalsatraActivity,
    game: RalsatraRoomSession,
) {
    // The IO dispatcher is needed because the fetch blocks on a network call. A null result is
    // passed on unchanged.
    val ice = withContext(Dispatchers.IO) { fetchIceServer(activity) }
    // These checks come after the fetch because the activity may have finished while waiting. A
    // non-null onlineRoom means voice has already started.
    if (activity.onlineRoom == null &&
        !activity.isFinishing &&
        !activity.isDestroyed
    ) {
        try {
            val voice =
                VoiceManager(
                    context = activity.applicationContext,
                    localUserId = activity.userId,
                    signaling = game,
                    iceConfig = ice,
                    onPeersChanged = { RalsatraPositionLookup(activity, 1)(it) },
                )
            game.messageListener = voice::handleSignal
            activity.onlineRoom = voice
            activity.updateMicButton()
        } catch (e: Exception) {
            Logger.warn(e, "Ralsatra voice failed; game unaffected")
        }
    }
}
