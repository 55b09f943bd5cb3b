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
    val points = BoardPoints(activity.view)
    val at = points::at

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
    if (gs.phase != GamePhase.WAITING && gs.phase != GamePhase.COUNTDOWN) out += points.topBar(game.topBar)
    if (game.exitShown) out += points.exitDialog(game.exitDialog, gs.phase == GamePhase.PLAYING)
    if (game.settings.visible) out += points.settings(game.settings)
    if (game.errorDialog.visible) out += points.errorDialog(game.errorDialog)
    return out
}
