/*
 * Chooses its behavior by kind: 0 turns a user id into a float array of seat x, seat y and avatar
 * size, or null when the game state, players or seat is missing.
 */
package app.game.screen

import com.zalritec.khelwala.core.game.snakes.SnakesActivity

class PositionLookup(private val activity: SnakesActivity, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val userId = p1 as String
                val state = activity.game.currentState ?: return null
                val hud = activity.game.players ?: return null
                val pos = hud.seatOf(state, userId) ?: return null
                return floatArrayOf(pos.first.toFloat(), pos.second.toFloat(), hud.avatarSize.toFloat())
            }
            else -> {
                p1 as Set<String>
                // The button refresh is posted to the UI thread, so this branch can be called from
                // any thread; it returns Unit.
                activity.runOnUiThread { activity.updateMicButton() }
                return Unit
            }
        }
    }
}
