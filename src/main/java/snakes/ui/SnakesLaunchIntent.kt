/*
 * Turns launch parameters into an explicit SnakesActivity intent whose extras depend on the mode;
 * the online branch reuses the name and avatar slots for the access token and room id.
 */
package snakes.ui

import android.content.Context
import android.content.Intent
import app.game.screen.PlayerLabelFormatter
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import com.zalritec.khelwala.feature.games.snakes.SnakesViewModel

/** Builds the launch intent for an AI game (mode 0) or an online game (any other mode). */
internal class SnakesLaunchIntent(private val userId: String, private val name: String, private val avatar: String?, private val viewModel: SnakesViewModel, private val mode: Int) : (Context) -> Intent {
    override fun invoke(context: Context): Intent = when (mode) {
        0 -> {
            // cpuCount is clamped to 1..3, so 0 gives one formatted computer seat and 5 gives
            // three, joined by '|'.
            Intent(context, SnakesActivity::class.java).putExtra("snakes_mode", "ai").putExtra("snakes_user_id", userId).putExtra("snakes_name", name).putExtra("snakes_avatar", avatar).putExtra("snakes_seats", (1..viewModel.cpuCount.coerceIn(1, 3)).joinToString("|") { PlayerLabelFormatter.COMPUTER_FORMATTER(it) as CharSequence })
        }
        else -> {
            Intent(context, SnakesActivity::class.java).putExtra("snakes_mode", "online").putExtra("snakes_user_id", userId).putExtra("snakes_token", name).putExtra("snakes_room", avatar).putExtra("snakes_voice", viewModel.voiceEnabled)
        }
    }
}
