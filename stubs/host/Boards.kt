/*
 * The start command's host (stubs/host/AppHost.kt): what a game's board shows, in words, for `show`. The games draw
 * their boards with libGDX, whose stand-in draws nothing, so this reads the game's own state and layout (the state
 * each activity renders, and the places its renderers give the dice, the pieces and the board's dialogs) and says
 * whose turn it is, the dice, the pieces and where a tap or a drag acts. It is no part of the app.
 */
package host

import android.app.Activity
import android.view.View
import app.ui.ErrorDialog
import app.ui.ExitDialog
import app.ui.GameHud
import app.ui.SettingsPopup
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import kotlin.math.roundToInt

/** The lines that show prints for [activity]'s board (none where it has no board). */
internal fun boardOf(activity: Activity): List<String> = when (activity) {
    is GameActivity -> ludoBoard(activity)
    is SnakesActivity -> snakesBoard(activity)
    is RalsatraActivity -> carromBoard(activity)
    else -> emptyList()
}

/**
 * A board's points on the screen, and the overlays that every game draws alike. The games lay out y-up in the libGDX
 * view's pixels (InputHandler flips a touch's y); `tap x y` takes the screen's, y down.
 */
internal class BoardPoints(private val view: View) {
    private val origin = IntArray(2).also { view.getLocationOnScreen(it) }

    fun at(x: Float, y: Float) = "(${(origin[0] + x).roundToInt()}, ${(origin[1] + view.height - y).roundToInt()})"

    /** The centre of [owner]'s box laid out as [prefix]X, Y, [w] and [h]. */
    fun centre(owner: Any, prefix: String, w: String = "Width", h: String = "Height") = at(
        field<Float>(owner, "${prefix}X") + field<Float>(owner, prefix + w) / 2f,
        field<Float>(owner, "${prefix}Y") + field<Float>(owner, prefix + h) / 2f,
    )

    /** The top bar's icons, after [clock] (the game's clock, where it shows one). */
    fun topBar(bar: GameHud, clock: String = "") = "    top bar: ${clock}settings ${at(bar.rightX, bar.centerRowY())}, " +
        "leave ${at(bar.rightX - bar.gaugeDiameter - bar.scale * 10f, bar.centerRowY())}"

    /** The leave dialog, with the texts it draws ([playing]: a game in play, where leaving counts as a loss). */
    fun exitDialog(dialog: ExitDialog, playing: Boolean): String {
        val body = dialog.body ?: if (playing) "Leaving now counts as a loss." else "Are you sure you want to leave?"
        return "    dialog: ${dialog.title ?: "Leave game?"} \"$body\": [Leave] ${centre(dialog, "leaveButton")}, " +
            "[Stay] ${centre(dialog, "stayButton")} (a tap off the dialog stays)"
    }

    fun settings(popup: SettingsPopup): String {
        val x = field<Float>(popup, "panelX") + field<Float>(popup, "panelWidth") / 2f
        val row = field<Float>(popup, "rowHeight") / 2f
        fun onOff(on: Boolean) = if (on) "on" else "off"
        return "    dialog: Settings: [Sound Effects: ${onOff(popup.soundEnabled)}] ${at(x, field<Float>(popup, "soundRowY") + row)}, " +
            "[Vibration: ${onOff(popup.hapticsEnabled)}] ${at(x, field<Float>(popup, "hapticsRowY") + row)}, " +
            "[Exit Game] ${centre(popup, "exitButton")} (a tap above it closes it)"
    }

    fun errorDialog(dialog: ErrorDialog) = "    dialog: Connection Lost, \"${field<String>(dialog, "message")}\": " +
        "[Try Again] ${centre(dialog, "btnTryAgain", "W", "H")}, [Go Home] ${centre(dialog, "btnGoHome", "W", "H")}"
}

/** A private member of an overlay that a board draws from (reflection: they have no other reader). */
@Suppress("UNCHECKED_CAST")
internal fun <T> field(owner: Any, name: String): T = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
