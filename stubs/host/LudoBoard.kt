// The start command's host: what the ludo board shows, in words (stubs/host/Boards.kt).
package host

import app.ui.GameHud
import app.ui.playersFinishedOrder
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.PawnState

/**
 * The Ludo board of [activity] (LudoGame's renderers, as its last frame laid them out): the phase and whose turn
 * it is, the players' seats, hearts, scores and pawns, the dice (beside the seat on turn) and the pawns a tap moves,
 * the clocks, and the dialog drawn over the board. The game's y runs up from the view's bottom (InputHandler's
 * ludoTouch), so a point is given on the screen as `tap x y` takes it.
 */
internal fun ludoBoard(activity: GameActivity): List<String> {
    val game = activity.ludoGame
    val state = activity.stateManager.getCurrentState()
    val board = runCatching { game.boardRenderer }.getOrNull() ?: return listOf("  board: not drawn yet")
    val view = activity.view
    val points = BoardPoints(view)
    val at = points::at

    val out = ArrayList<String>()
    val mode = when {
        state.passAndPlay -> "pass and play"
        state.players.any { it.isAI } -> "vs computer"
        activity.isOnline -> "online"
        else -> "offline"
    }
    val turn = state.currentPlayer
    val phase = when (state.phase) {
        GamePhase.WAITING -> if (state.players.isEmpty()) "connecting" else "waiting for the players"
        GamePhase.COUNTDOWN -> "starting in ${state.countdown}"
        GamePhase.PLAYING -> "${turn?.name ?: "nobody"}'s turn" +
            (if (turn?.isAI == true) " (the computer)" else if (state.isMyTurn && !state.passAndPlay) " (yours)" else "")
        GamePhase.PAUSED -> "paused"
        GamePhase.FINISHED -> "game over" + (state.winner?.let { w -> ", ${state.getPlayerAtPosition(w)?.name} won" } ?: "")
    }
    out += "  board: Ludo, $mode, ${state.players.size} players, $phase"
    if (state.phase == GamePhase.WAITING && state.players.isEmpty()) return out

    out += "    players:"
    val hud = game.playerInfoRenderer
    for (p in state.players.sortedBy { it.position }) {
        val seat = hud.seatOf(state, p.id)?.let { (x, y) ->
            " (${if (y < view.height / 2f) "bottom" else "top"} ${if (x < view.width / 2f) "left" else "right"})"
        }.orEmpty()
        val pawns = state.pawns.filter { it.playerPosition == p.position }
        val counts = listOf(
            "at home" to pawns.count { it.isInBase || it.pathIndex < 0 },
            "on the path" to pawns.count { !it.isInBase && it.pathIndex >= 0 && !it.isHome },
            "finished" to pawns.count { it.isHome },
        ).filter { it.second > 0 }.joinToString(", ") { "${it.second} ${it.first}" }
        val flags = listOfNotNull(
            "on turn".takeIf { p.position == state.currentTurn && state.phase == GamePhase.PLAYING },
            "computer".takeIf { p.isAI }, "disconnected".takeIf { !p.isConnected && !p.isAI },
            "out".takeIf { p.isEliminated }, p.finishPosition?.let { "place $it" },
        ).joinToString("") { ", $it" }
        out += "      ${p.name}: ${p.color.name.lowercase()}, seat ${p.position}$seat$flags; " +
            "hearts ${p.heartsRemaining}/3, score ${p.score}; pawns: ${counts.ifEmpty { "none" }}"
    }

    // Board taps reach the dice and the pawns only with no dialog up, in play, on a person's turn on this device.
    val overlay = game.errorDialog.visible || state.showExitDialog || game.settingsMenu.visible
    val taps = !overlay && game.interactive && state.phase == GamePhase.PLAYING && state.isMyTurn
    if (state.phase == GamePhase.PLAYING) {
        val (dx, dy) = game.diceRenderer.center()
        val face = when {
            state.diceAnimation?.isRolling == true -> "rolling"
            state.diceRolled && state.diceValue > 0 -> "${state.diceValue}"
            else -> "not rolled"
        }
        val roll = if (taps && state.canRollDiceComputed && !game.rollLocked) ", a tap rolls it" else ""
        out += "    dice at ${at(dx, dy)} (${turn?.name ?: "nobody"}'s): $face$roll"
    }
    val movable = if (taps && state.canMove && game.animatingPawn == null) state.movablePawns.mapNotNull { state.getPawn(it) } else emptyList()
    fun where(pawn: PawnState) = when {
        pawn.isInBase || pawn.pathIndex < 0 -> "at home"
        pawn.pathIndex >= 100 -> "in the home column"
        else -> "on the path, square ${pawn.pathIndex}"
    }
    if (movable.isNotEmpty()) {
        out += "    pawns a tap moves (by ${state.diceValue}):"
        // Pawns on one cell share its centre, where a tap moves the first of them.
        movable.groupBy { board.gridToScreen(it.gridX, it.gridY).let { (px, py) -> at(px, py) } }.forEach { (point, pawns) ->
            val ids = pawns.joinToString(", ") { "${it.id}" }
            val first = if (pawns.size > 1) ": a tap moves pawn ${pawns[0].id}" else ""
            out += "      ${if (pawns.size > 1) "pawns" else "pawn"} $ids (${where(pawns[0])}) $point$first"
        }
    }
    if (state.phase == GamePhase.PLAYING && state.timerStarted) {
        out += "    turn timer: ${state.turnTimeRemaining} s of ${state.turnTimerMax}"
    }
    // The top bar's icons take taps while no dialog is up.
    if (!overlay && state.phase != GamePhase.WAITING && state.phase != GamePhase.COUNTDOWN) {
        val clock = if (state.gameStartTime > 0 || state.gameTimeRemaining > 0)
            GameHud.remainingSeconds(state).let { "game clock %02d:%02d, ".format(it / 60, it % 60) } else ""
        out += points.topBar(game.topBarRenderer, clock)
    }
    game.popupSystem.popup?.let { out += "    popup: ${it.message}" }

    // The dialogs, topmost first as ludoTouch takes them.
    when {
        game.errorDialog.visible -> out += points.errorDialog(game.errorDialog)
        state.showExitDialog -> out += points.exitDialog(game.exitConfirmDialog, state.phase == GamePhase.PLAYING)
        game.settingsMenu.visible -> out += points.settings(game.settingsMenu)
        state.showResultsPopup && !game.resultsPopupDismissed -> {
            val order = state.playersFinishedOrder().mapIndexed { i, p -> "${i + 1}. ${p.name}" }.joinToString(", ")
            out += "    results: $order (its Home and Play Again take no tap; the results dialog over the board does)"
        }
    }
    return out
}
