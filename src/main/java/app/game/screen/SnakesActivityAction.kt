/*
 * Runs one SnakesActivity step, chosen by kind. Kind 0 returns whatever the companion's start
 * gives. Kind 1 turns off turn notifications. Kind 2 closes the session and finishes with
 * RESULT_OK. Any other kind handles play again, and every kind but 0 returns Unit.
 */
package app.game.screen

import android.app.Activity
import android.content.Intent

import app.game3.ConnectionMode
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import com.zalritec.khelwala.core.game.snakes.SnakesActivity.Companion as ActivityHelper

class SnakesActivityAction(
    private val activity: SnakesActivity,
    private val kind: Int,
) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            0 -> return ActivityHelper.start(activity)
            1 -> activity.game.notifyOnTurn = false
            2 -> {
                activity.session.close()
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            else -> {
                // An online match closes and finishes with the play-again flag in the result
                // intent. Any other mode stays on screen: it resets the start time, clears
                // stateFlag and pauses the session.
                if (activity.mode == ConnectionMode.ONLINE) {
                    activity.session.close()
                    activity.setResult(
                        Activity.RESULT_OK,
                        Intent().putExtra("snakes_play_again_online", true)
                    )
                    activity.finish()
                } else {
                    activity.startTime = System.currentTimeMillis()
                    activity.stateFlag = false
                    activity.session.pause()
                }
            }
        }
        return Unit
    }
}
