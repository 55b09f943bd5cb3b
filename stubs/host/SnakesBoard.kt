// The start command's host: what the snakes board shows, in words (stubs/host/Boards.kt).
package host

import app.game3.ConnectionMode
import app.game3.Phase
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import com.zalritec.khelwala.core.game.state.GamePhase

/**
 * The snakes board as GameScreen draws it from its state flow: the seats (their pawns' squares and hearts), whose
 * turn it is, the dice (where PlayerDice last placed it; a tap there rolls on a local person's turn), the turn
 * timer, the top bar's icons and the dialogs drawn on the board. Points are the screen's, as `tap x y` takes them:
 * the game's y points up from the view's bottom (InputHandler's touchDown).
 */
internal fun snakesBoard(activity: SnakesActivity): List<String> {
    val game = activity.game
    val gs = game.currentState
    if (gs == null || activity.view.height == 0) return listOf("  board:", "    (not drawn yet)")
    val ui = game.gameStateSource.value
    val origin = IntArray(2).also { activity.view.getLocationInWindow(it) }
    fun at(x: Float, y: Float) = "(${origin[0] + Math.round(x)}, ${origin[1] + activity.view.height - Math.round(y)})"
    fun <T> field(of: Any, name: String): T =
        @Suppress("UNCHECKED_CAST") (of.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(of) as T)
    fun centre(of: Any, p: String, w: String = "Width", h: String = "Height") =
        at(field<Float>(of, "${p}X") + field<Float>(of, "$p$w") / 2f, field<Float>(of, "${p}Y") + field<Float>(of, "$p$h") / 2f)

    val out = arrayListOf("  board:")
    val now = System.currentTimeMillis()
    when {
        ui.phase == Phase.CONNECTING || ui.phase == Phase.WAITING ->
            out += "    ${if (ui.mode == ConnectionMode.ONLINE) "connecting" else "starting"}…"
        gs.phase == GamePhase.COUNTDOWN -> out += "    the game starts in ${gs.countdown}"
        ui.phase == Phase.FINISHED -> out += "    game over: ${ui.seats.getOrNull(ui.winner)?.name ?: "no one"} won"
        ui.phase == Phase.ERROR -> out += "    the game has stopped (error)"
    }
    ui.seats.forEachIndexed { i, seat ->
        val who = listOfNotNull(
            gs.players.getOrNull(i)?.color?.name?.lowercase(),
            "you".takeIf { seat.isLocal && !seat.isComputer && ui.mode != ConnectionMode.PASS_AND_PLAY },
            "computer".takeIf { seat.isComputer },
            "out".takeIf { !seat.active },
        ).joinToString(", ")
        val hearts = gs.players.getOrNull(i)?.heartsRemaining ?: 0
        val square = ui.shown.getOrElse(i) { 0 }
        out += "    ${seat.name} ($who): ${if (square == 0) "at the start" else "on $square"}, $hearts of ${ui.maxMissedTurns} hearts"
    }
    if (gs.phase == GamePhase.PLAYING) {
        val seat = ui.seats.getOrNull(ui.current)
        val (dx, dy) = game.dice.center()
        val canRoll = gs.isMyTurn && ui.isLocalCountdownExpired()
        out += "    turn: ${seat?.name ?: "-"}" + when {
            ui.rolling -> ", rolling"
            ui.busy -> ", the pawn moves"
            canRoll -> ", tap the dice to roll"
            else -> ""
        }
        out += "    dice ${at(dx, dy)}: " + when {
            ui.rolling -> "rolling"
            gs.diceRolled && ui.dice > 0 -> "${ui.dice}"
            ui.diceSeq > 0 -> "blank (last roll ${ui.dice})"
            else -> "blank"
        } + if (canRoll) ", a tap rolls it" else ""
        if (game.timed && ui.turnEndsAt > 0 && !ui.busy) {
            out += "    turn timer: ${((ui.turnEndsAt - now).coerceIn(0L, ui.turnTotalMs) + 999) / 1000} s of ${ui.turnTotalMs / 1000}"
        }
    }
    if (ui.reconnecting) out += "    reconnecting…"
    if (gs.phase != GamePhase.WAITING && gs.phase != GamePhase.COUNTDOWN) {
        val bar = game.topBar
        val y = bar.centerRowY()
        out += "    top bar: settings ${at(bar.rightX, y)}, leave ${at(bar.rightX - bar.gaugeDiameter - bar.scale * 10f, y)}"
    }
    if (game.exitShown) {
        val d = game.exitDialog
        out += "    leave dialog: ${listOfNotNull(game.exitTitle, game.exitMessage).joinToString(" / ")}"
        out += "      [Leave] ${centre(d, "leaveButton")}, [Stay] ${centre(d, "stayButton")}; a tap outside it stays"
    }
    if (game.settings.visible) {
        val s = game.settings
        val w = activity.view.width / 2f
        val row = field<Float>(s, "rowHeight") / 2f
        out += "    settings: [Sound Effects: ${if (s.soundEnabled) "on" else "off"}] ${at(w, field<Float>(s, "soundRowY") + row)}, " +
            "[Vibration: ${if (s.hapticsEnabled) "on" else "off"}] ${at(w, field<Float>(s, "hapticsRowY") + row)}"
        out += "      [Exit Game] ${centre(s, "exitButton")}; a tap above it closes it"
    }
    if (game.errorDialog.visible) {
        val e = game.errorDialog
        out += "    error dialog: Connection Lost / ${field<String>(e, "message")}"
        out += "      [Try Again] ${centre(e, "btnTryAgain", "W", "H")}, [Go Home] ${centre(e, "btnGoHome", "W", "H")}"
    }
    return out
}
