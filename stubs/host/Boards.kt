/*
 * The start command's host (stubs/host/AppHost.kt): what a game's board shows, in words, for `show`. The games draw
 * their boards with libGDX, whose stand-in draws nothing, so this reads the game's own state and layout (the state
 * each activity renders, and the places its renderers give the dice, the pieces and the board's dialogs) and says
 * whose turn it is, the dice, the pieces and where a tap or a drag acts. It is no part of the app.
 */
package host

import android.app.Activity
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import com.zalritec.khelwala.core.game.snakes.SnakesActivity

/** The lines that show prints for [activity]'s board (none where it has no board). */
internal fun boardOf(activity: Activity): List<String> = when (activity) {
    is GameActivity -> ludoBoard(activity)
    is SnakesActivity -> snakesBoard(activity)
    is RalsatraActivity -> carromBoard(activity)
    else -> emptyList()
}
