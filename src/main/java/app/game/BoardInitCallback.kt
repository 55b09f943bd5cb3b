/*
 * Callback fired when the board is ready, either on the server's board_init signal (kind 0) or
 * when rendering finishes; it sets the shared ready flag, then hands the three flags to a
 * BoardReadyTask on the UI thread.
 */
package app.game

import logging.Logger
import com.zalritec.khelwala.core.game.GameActivity
import kotlin.jvm.internal.Ref

class BoardInitCallback(
    private val readyFlag: Ref.BooleanRef,
    private val activity: GameActivity,
    private val secondRef: Ref.BooleanRef,
    private val thirdRef: Ref.BooleanRef,
    private val kind: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> {
                Logger.debug("board_init received — all WS clients connected")
                readyFlag.element = true
                val third = thirdRef
                val ready = readyFlag
                val second = secondRef
                val game = activity
                // The activity-first constructor selects the overlay-hiding variant, with
                // secondRef passed as the first flag and readyFlag as the second.
                game.runOnUiThread(BoardReadyTask(game, second, ready, third))
            }

            else -> {
                Logger.debug("Board rendering complete")
                readyFlag.element = true
                val second = secondRef
                val third = thirdRef
                val game = activity
                game.runOnUiThread(BoardReadyTask(readyFlag, game, second, third))
            }
        }
    }
}
