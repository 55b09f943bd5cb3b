package snakes.ui

import android.app.Activity
import androidx.activity.result.ActivityResult
import com.zalritec.khelwala.feature.games.snakes.SnakesViewModel

/**
 * The snakes activity's result (app/account/screen's StateReducer kind 4, moved here): an online rematch
 * (snakes_play_again_online) goes to a new room through [first] (app/navigation's GameSeatLabelProvider kind 1) with
 * the room's kind and size; anything else leaves through [third] (a NavAction).
 */
internal class SnakesResultReducer(private val first: Any?, private val second: Any?, private val third: Any?, private val kind: Int) : (ActivityResult) -> Unit {
    @Suppress("UNCHECKED_CAST", "USELESS_CAST")
    override fun invoke(input: ActivityResult) {
            if (input.resultCode == Activity.RESULT_OK &&
                input.data?.getBooleanExtra("snakes_play_again_online", false) == true
            ) {
                val model = second as SnakesViewModel
                (first as (Boolean?, Int?) -> Unit)(model.onlineFriends, model.playerCount)
            } else {
                (third as () -> Unit)()
            }
    }
}
