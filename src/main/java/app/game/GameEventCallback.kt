/*
 * Zero-argument callback that maps an integer kind to one game reaction: UI syncs, sound and
 * haptic feedback, dice roll requests, animation acknowledgements, and the restart or exit paths.
 * Some kinds post an ActivityTask to the UI thread, while others act directly on the calling
 * thread.
 */
package app.game

import logging.Logger
import com.zalritec.khelwala.core.game.GameActivity

class GameEventCallback(private val activity: GameActivity, private val kind: Int) :
    Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> {
                Logger.debug("Game WebSocket connected")
                val b = activity
                // Hides the error dialog on the UI thread once the socket connects.
                b.runOnUiThread(ActivityTask(b, 2))
            }

            1 -> GameActivity.syncGameUi(activity)
            2 -> {
                val fm = activity.feedbackManager
                if (fm.soundEnabled) {
                    // The clock tick is stopped before the kill sound plays, and both steps run
                    // only when soundEnabled is set.
                    fm.soundBank.stopClockTick()
                    fm.soundBank.playIfReady(app.audio.SoundEffect.PAWN_KILL)
                }
                if (fm.hapticsEnabled) {
                    fm.haptics.resetSoundBank()
                }
            }

            3 -> {
                Logger.debug("Play Again from results popup")
                val b = activity
                b.runOnUiThread(ActivityTask(b, 4))
            }

            4 -> {
                Logger.debug("Dice roll requested")
                val b = activity
                val sm = b.stateManager
                // Local dice-roll state starts before the roll request goes to the server.
                sm.startDiceRoll()
                val ws = b.webSocket
                ws.rollDice()
            }

            5 -> GameActivity.syncGameUi(activity)
            6 -> {
                Logger.debug("Go Home from results popup")
                val b = activity
                b.runOnUiThread(ActivityTask(b, 5))
            }

            7 -> {
                val webSocket = activity.webSocket
                webSocket.notifyAnimationComplete()
            }

            8 -> {
                val ludoGame = activity.ludoGame
                ludoGame.interactive = false
            }

            9 -> {
                val b = activity
                val ws = b.webSocket
                // Same disconnect-and-finish as ActivityTask kind 5, but run on the calling
                // thread.
                ws.disconnect()
                b.finish()
            }

            else -> GameActivity.restartGame(activity)
        }
    }
}
