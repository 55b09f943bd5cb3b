/*
 * Runs one of the activity's actions, chosen by kind. Kind 1 hides the turn hint, kind 2 settles
 * the session and finishes with RESULT_OK, and kind 3 plays again. Any unlisted kind returns a
 * localized string.
 */
package app.ralsatra

import android.app.Activity
import android.content.Intent
import app.dradato.GameMode2
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import helpers.ActivityHelper

/** Actions of [RalsatraActivity], selected by [kind]. */
class RalsatraActivityAction(
    private val activity: RalsatraActivity,
    private val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? =
        when (kind) {

            0 -> ActivityHelper.createFor(
                activity,
            )

            1 -> {
                activity.game.showTurnHint = false
                Unit
            }

            3 -> {
                // Only the online branch finishes the activity. The local branch keeps it open and
                // resets startTime and pendingFlag before session.restart().
                if (activity.mode === GameMode2.ONLINE) {
                    // Play Again (online): hand the request back to the caller
                    activity.session.onSettled()
                    activity.setResult(
                        Activity.RESULT_OK,
                        Intent().putExtra("ralsatra_play_again_online", true),
                    )
                    activity.finish()
                } else {
                    // Not online: restart locally
                    activity.startTime = System.currentTimeMillis()
                    activity.pendingFlag =
                        false
                    activity.session.restart()
                }
                Unit
            }

            // Returns the same result as online play again, but without the extra, so a caller can
            // tell the two apart by the ralsatra_play_again_online extra alone.
            2 -> {
                activity.session.onSettled()
                activity.setResult(
                    Activity.RESULT_OK,
                )
                activity.finish()
                Unit
            }

            else ->
                activity.localizedContext().getString(2131689565)
        }
}
