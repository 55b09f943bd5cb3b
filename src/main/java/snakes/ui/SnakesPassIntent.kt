package snakes.ui

import android.content.Context
import android.content.Intent
import app.game.screen.PlayerLabelFormatter
import com.zalritec.khelwala.core.game.snakes.SnakesActivity

/**
 * The pass and play launch (app/ui/game's DispatchLambda kind 12, moved here): the seats ([target], each a name and
 * whether the computer plays it) and the player's avatar ([arg]) as the snakes activity's extras.
 */
internal class SnakesPassIntent(private val kind: Int, private val target: Any?, private val arg: Any?) : (Context) -> Intent {
    override fun invoke(arg0: Context): Intent = run {
            val holder: Context = arg0
            val wrapper = target as ArrayList<*>
            Intent(holder, SnakesActivity::class.java)
                .putExtra("snakes_mode", "pass")
                .putExtra("snakes_avatar", arg as String?)
                .putExtra(
                    "snakes_seats",
                    wrapper.joinToString("|") { PlayerLabelFormatter.PAIR_FORMATTER(it) as CharSequence }
                )
    }
}
