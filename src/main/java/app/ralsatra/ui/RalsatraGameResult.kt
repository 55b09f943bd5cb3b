package app.ralsatra.ui

import android.app.Activity
import androidx.activity.result.ActivityResult
import com.zalritec.khelwala.feature.games.ralsatra.RalsatraViewModel

/**
 * The carrom game's result (app/account/screen's StateReducer kind 3, moved here with the launcher): play again
 * online goes to [first] (the route's create-room handler) with the view model's friends flag, anything else runs
 * [third] (back).
 */
internal class RalsatraGameResult(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
) : (ActivityResult) -> Unit {
    override fun invoke(input: ActivityResult) {
        // Playing again online needs both RESULT_OK and the extra set to true. A cancelled
        // result or a missing extra runs the fallback.
        if (input.resultCode == Activity.RESULT_OK &&
            input.data?.getBooleanExtra("ralsatra_play_again_online", false) == true
        ) {
            (first as (Boolean?) -> Unit)((second as RalsatraViewModel).online)
        } else {
            (third as () -> Unit)()
        }
    }
}
