/*
 * Posted work for a RalsatraActivity. Kind 0 moves the striker to [value] when the session allows
 * it and rebuilds the board bodies for that position. Any other kind shows guide step [value]
 * unless the activity is finishing.
 */
package app.ralsatra

import helpers.ActivityHelper
import app.ui.showStep
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import kotlinx.coroutines.flow.update

internal class RalsatraActivityRunnable(
    val activity: com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity,
    val value: Int,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val state = activity.session.state
                if (state.value.canMoveStriker()) {
                    // Striker position is kept in 0..10000.
                    val position = value.coerceIn(0, 10000)
                    // The copy is applied through the state flow's update; when game is null, the
                    // existing bodies are kept and only strikerPos changes.
                    state.update { ui ->
                        ui.copy(
                            bodies = ui.game?.let { ActivityHelper.boardFor(it, position) } ?: ui.bodies,
                            strikerPos = position,
                        )
                    }
                }
            }
            else -> {
                if (!activity.isFinishing) {
                    activity.guide?.showStep(value)
                }
            }
        }
    }
}
