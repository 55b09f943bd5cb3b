// The start command's host: what the carrom board shows, in words (stubs/host/Boards.kt).
package host

import app.dradato.GameMode2
import app.dradato.RalsatraPhase
import app.ralsatra.CoinStatus
import app.ralsatra.Piece
import app.ralsatra.RalsatraScreen
import app.ralsatra.ShotPhysics
import app.ralsatra.Side
import app.ralsatra.TouchMode
import app.ralsatra.getScore
import app.ralsatra.queenTeam
import app.ralsatra.seatStatus
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import com.zalritec.khelwala.core.game.state.GamePhase
import kotlin.math.roundToInt

/**
 * The carrom board ([RalsatraScreen]) in words: the players with their coins' colour and score, whose turn it is and
 * its timer, the coins left, the striker and the power bar below the board, how a drag shoots, the top bar's icons
 * and the dialogs drawn on the board. The screen lays everything out y-up in the libGDX view's pixels (BoardLayout's
 * toScreenCoords); the centres here are the window's (tap x y), y down.
 */
internal fun carromBoard(activity: RalsatraActivity): List<String> {
    val screen = activity.game
    val layout = runCatching { screen.layout }.getOrNull() ?: return listOf("  board: not drawn yet")
    val ui = screen.stateFlow.value
    val state = screen.renderState ?: return listOf("  board: not drawn yet")
    val view = activity.view
    val points = BoardPoints(view)
    val at = points::at
    val out = FloatArray(2)
    fun board(x: Float, y: Float): String {
        layout.toScreenCoords(out, x, y)
        return at(out[0], out[1])
    }
    val text = activity.getAppContext()
    val lines = arrayListOf("  board:")

    // What covers the board: the loading overlay, the countdown.
    if (screen.loading.isVisible) {
        val messages = field<Map<*, *>>(screen.loading, "messages")
        lines += "    loading: ${messages[screen.loading.phase] ?: "Loading..."}"
    }
    if (state.phase == GamePhase.COUNTDOWN) lines += "    countdown: ${state.countdown}"

    // The players (each plays the colour of its seat's parity, as drawScores counts it), their cards and whose turn.
    val game = ui.game
    val colours = listOf("white", "black")
    val cards = state.players.map { ps ->
        val seat = ui.seats.indexOfFirst { it.seatId == ps.id }
        val team = seat % 2
        screen.seatLayoutPosition(state, ps.position, out)
        val x = out[0] + 37f * layout.unit
        val y = out[1] + 11f * layout.unit
        val turn = if (ps.position == state.currentTurn && state.phase == GamePhase.PLAYING) ", to shoot" else ""
        val who = if (ps.isAI) " (computer)" else ""
        val missed = ui.maxMissedTurns - ps.heartsRemaining
        "${ps.name}$who ${colours[team]} ${game?.getScore(team) ?: 0}/9${if (missed > 0) ", missed $missed/${ui.maxMissedTurns}" else ""}$turn (card ${at(x, y)})"
    }
    if (cards.isNotEmpty() && state.phase != GamePhase.WAITING) lines += "    players: ${cards.joinToString("; ")}"

    if (game != null && state.phase != GamePhase.WAITING) {
        lines += "    queen: " + when (game.seatStatus) {
            CoinStatus.ON_BOARD -> "on the board"
            CoinStatus.PENDING -> "pocketed by ${colours[game.queenTeam and 1]}, to be covered"
            CoinStatus.COVERED -> "covered by ${colours[game.queenTeam and 1]}"
        }
        val bodies = ui.bodies
        if (bodies != null) {
            fun on(i: Int) = (bodies.mask shr i) and 1 == 1
            fun coins(range: IntRange) = range.filter { on(it) }.map { board(bodies.coords[it * 2], bodies.coords[it * 2 + 1]) }
            val white = coins(1..9)
            val black = coins(10..18)
            val queen = if (on(0)) "queen ${board(bodies.coords[0], bodies.coords[1])}; " else ""
            lines += "    coins on the board: $queen${white.size} white ${white.joinToString(" ")}; ${black.size} black ${black.joinToString(" ")}"
        }

        // Whose turn: the local player's (the striker ring, the timer), or the words the board shows.
        val timer = if (screen.hasTurnTimer && ui.turnEndsAt > 0L && !ui.reconnecting && state.phase == GamePhase.PLAYING) {
            screen.seatPosition(state, state.currentTurn, out)
            ", turn timer ${((ui.turnEndsAt - System.currentTimeMillis()).coerceAtLeast(0L) + 999) / 1000} s of ${ui.turnTotalMs / 1000} (round the avatar at ${at(out[0], out[1])})"
        } else ""
        val striker = bodies?.let { board(it.coords[38], it.coords[39]) }
        val power = screen.currentPower(ui)
        val seat = ui.currentPlayer()
        val shooter = if (seat?.isLocal == true && !seat.isComputer && ui.mode != GameMode2.PASS_AND_PLAY) "your" else "${seat?.name}'s"
        when {
            ui.playback != null || ui.animating -> lines += "    $shooter shot is playing$timer"
            state.phase == GamePhase.PLAYING && ui.isAiReady() && bodies != null -> {
                lines += "    ${if (ui.mode == GameMode2.PASS_AND_PLAY) "${seat?.name}'s" else "your"} turn$timer"
                // A striker on a coin shoots from the nearest free spot (ShotPhysics.aimShot).
                val from = ShotPhysics.cushionPoint(game, ShotPhysics.aimShot(game, Piece(power, 0, 0)).position)
                val blocked = if (ShotPhysics.canPocket(game, power)) "" else " (on a coin: it shoots from ${board(from[0] / 65536f, from[1] / 65536f)})"
                lines += "    striker $striker, ${power / 100}% along your baseline$blocked"
                // A pull of 165 board units is full power, and the first move of a touch on the striker aims unless it is
                // more than 1.2 times as wide as it is long (RalsatraScreen.updateAim, updateTouchInput).
                val full = 165f * layout.scale
                val half = full * 0.5f
                layout.toScreenCoords(out, bodies.coords[38], bodies.coords[39])
                val x = out[0]
                val y = out[1]
                lines += "    shoot: drag from the striker $striker away from the aim, ${full.roundToInt()} px for full power: " +
                    "to ${at(x, y - full)} straight up at 100%, to ${at(x + half, y - half)} up-left at 70%, to ${at(x - half, y - half)} up-right at 70% " +
                    "(a drag more than 50° off straight down slides the striker instead)"
            }
            state.phase == GamePhase.PLAYING && ui.phase == RalsatraPhase.PLAYING && !ui.reconnecting -> {
                val says = if (ui.thinking) text.getString(R.string.turn_ai_thinking) else seat?.name?.let { text.getString(R.string.turn_player, it) }
                if (says != null) lines += "    says: $says$timer"
                if (striker != null) lines += "    striker $striker ($shooter)"
            }
        }

        // The power bar below the board: it slides the striker (tap or drag on it, or on the board) and fills with the
        // power while aiming.
        if (state.phase == GamePhase.PLAYING && ui.isAiReady()) {
            val along = if (layout.side == Side.TOP || layout.side == Side.RIGHT) 10000 - power else power
            val aiming = screen.aimShot?.takeIf { screen.aimMode == TouchMode.AIM }
            val marker = (layout.endX - layout.startX) * along / 10000 + layout.startX
            lines += "    power bar ${at(layout.startX, layout.topEdge)} to ${at(layout.endX, layout.topEdge)}" +
                if (aiming != null) ", filled ${aiming.power / 10}% (${activity.powerText} ${aiming.power / 10}%)"
                else ", striker marker at ${at(marker, layout.topEdge)} (tap or drag along the bar or the board to slide the striker)"
        }
    }

    // The top bar's icons (drawn once the game is on; their taps always count).
    if (state.phase != GamePhase.WAITING) lines += points.topBar(screen.topBar)
    if (ui.connectionLost && state.phase != GamePhase.COUNTDOWN) lines += "    reconnecting…"

    // The dialogs drawn on the board, topmost last as the screen draws them.
    if (screen.finishing) lines += points.exitDialog(screen.exitDialog, state.phase == GamePhase.PLAYING)
    if (screen.settings.visible) lines += points.settings(screen.settings)
    if (screen.errorDialog.visible) lines += points.errorDialog(screen.errorDialog)
    return lines
}
