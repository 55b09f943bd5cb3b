/*
 * Fetches the turn timeout on the IO dispatcher and saves it as turn_seconds in the kw_snakes
 * preferences. When the session is a GameRoom2, it also sets that session's turnTimeMultiplier; a
 * null fetch leaves both untouched.
 */
package app.game.screen

import android.content.Context
import app.game3.GameRoom2
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TurnTimeoutLoader(private val activity: SnakesActivity) {
    suspend operator fun invoke() {
        val seconds = withContext(Dispatchers.IO) { TurnTimeoutFetcher().invoke() } ?: return
        activity.getSharedPreferences("kw_snakes", Context.MODE_PRIVATE)
            .edit().putFloat("turn_seconds", seconds.toFloat()).apply()
        (activity.session as? GameRoom2)?.turnTimeMultiplier = seconds.coerceIn(1.0, 300.0)
    }
}
