/*
 * Maps a RalsatraUi snapshot to a GameState, expressing every seat as an offset from the active
 * seat through relativeSeat and coloring seats through colorForSeat. Team and score follow seat
 * parity: the ranking and each player's score both use game.countColor(seat % 2), so seats 0 and 2
 * share one total and seats 1 and 3 share the other.
 */
package app.ralsatra

import app.dradato.RalsatraPhase
import app.dradato.RalsatraUi
import app.dradato.GameMode2
import com.zalritec.khelwala.core.game.state.ConnectionQuality
import com.zalritec.khelwala.core.game.state.GameMode
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState
import com.zalritec.khelwala.core.game.state.PlayerColor
import com.zalritec.khelwala.core.game.state.PlayerState
import kotlin.math.roundToInt

internal object GameStateMapper {
    /**
     * Two or fewer seats use PlayerColor.forPosition2P; otherwise seats 0, 1 and 2 are red, blue
     * and yellow, and any other index, out-of-range ones included, is green.
     */
    fun colorForSeat(seat: Int, n: Int): PlayerColor = if (n <= 2) {
        PlayerColor.forPosition2P(seat)
    } else {
        when (seat) {
            0 -> PlayerColor.RED
            1 -> PlayerColor.BLUE
            2 -> PlayerColor.YELLOW
            else -> PlayerColor.GREEN
        }
    }

    /** Offset from the local player to [seat]: modulo 2 for two players, else modulo 4. */
    fun relativeSeat(seat: Int, localSeat: Int, n: Int): Int =
        if (n <= 2) (seat - localSeat + 2) % 2 else (4 - (seat - localSeat + 4) % 4) % 4

    fun buildGameState(ui: RalsatraUi, nowMs: Long, isMyTurn: Boolean, chatOpen: Boolean): GameState {
        val seats = ui.seats
        // Floored at 2, so an empty or one-seat list still maps as a two-player game.
        val n = seats.size.coerceAtLeast(2)
        val local = ui.activeSeatIndex()
        val passAndPlay = ui.mode == GameMode2.PASS_AND_PLAY
        val finished = ui.phase == RalsatraPhase.FINISHED
        val game = ui.game

        // Seat indices in final ranking order; empty until the match is finished.
        val rankOrder: List<Int> = if (finished) {
            // Seats of the winning parity come first, then higher countColor. The sort is stable
            // and same-parity seats tie on score, so with winnerTeam 1 and four seats the order is
            // 1, 3, 0, 2.
            seats.indices.sortedWith(compareByDescending<Int> { if (it % 2 == ui.winnerTeam) 1 else 0 }.thenByDescending { game?.countColor(it % 2) ?: 0 })
        } else emptyList()

        // finishPosition is the 1-based index in rankOrder; hearts are maxMissedTurns minus missed
        // turns, clamped to 0..maxMissedTurns.
        val players = seats.mapIndexed { i, s ->
            PlayerState(
                id = s.seatId,
                name = s.name,
                avatar = s.avatar,
                position = relativeSeat(i, local, n),
                color = colorForSeat(i, n),
                score = game?.countColor(i % 2) ?: 0,
                heartsRemaining = (ui.maxMissedTurns - s.missedTurns).coerceIn(0, ui.maxMissedTurns),
                isConnected = true,
                isEliminated = !s.active,
                finishPosition = if (finished) rankOrder.indexOf(i).takeIf { it >= 0 }?.plus(1) else null,
                isAI = s.isComputer,
            )
        }

        val firstLocalIdx = seats.indexOfFirst { it.isLocal && !it.isComputer }
        // Pass-and-play uses the active seat; otherwise the first local human seat, falling back
        // to seat 0 when there is none.
        val mySeat = when {
            passAndPlay -> local
            firstLocalIdx >= 0 -> firstLocalIdx
            else -> 0
        }

        val winnerTeam = ui.winnerTeam
        // A negative winnerTeam means no winner. Outside pass-and-play, the local human seat is
        // preferred when it is on the winning team; otherwise the lowest seat of that parity.
        val finalWinnerSeat = if (winnerTeam < 0) {
            -1
        } else if (!passAndPlay && firstLocalIdx >= 0 && firstLocalIdx % 2 == winnerTeam) {
            firstLocalIdx
        } else {
            seats.indices.firstOrNull { it % 2 == winnerTeam } ?: -1
        }

        // A positive remainder turns COUNTDOWN or PLAYING into GamePhase.COUNTDOWN and is shown
        // rounded up to seconds: 1001 ms gives 2, and 1000 ms gives 1.
        val cdMs = ui.countdownEndsAt - nowMs
        val turnEndsAt = ui.turnEndsAt
        val phase = when (ui.phase) {
            RalsatraPhase.MATCHMAKING, RalsatraPhase.CONNECTING -> GamePhase.WAITING
            RalsatraPhase.COUNTDOWN, RalsatraPhase.PLAYING -> if (cdMs > 0) GamePhase.COUNTDOWN else GamePhase.PLAYING
            RalsatraPhase.FINISHED -> GamePhase.FINISHED
            RalsatraPhase.LOBBY, RalsatraPhase.WAITING, RalsatraPhase.ERROR -> GamePhase.WAITING
        }
        val currentSeat = ui.currentPlayer()
        val disconnected = ui.disconnected

        // turnTimeRemaining truncates to whole seconds and is 0 when there is no deadline;
        // turnTimerMax rounds milliseconds to seconds with a minimum of 1, so 15500 gives 16.
        return GameState(
            mode = if (n <= 2) GameMode.TWO_PLAYER else GameMode.FOUR_PLAYER,
            players = players,
            localPlayerId = seats.getOrNull(if (passAndPlay) local else mySeat)?.seatId ?: "",
            localPlayerPosition = relativeSeat(mySeat, local, n),
            passAndPlay = passAndPlay,
            currentTurn = relativeSeat(ui.currentTurn(), local, n),
            turnTimeRemaining = if (turnEndsAt <= 0L) 0 else ((turnEndsAt - nowMs) / 1000).toInt().coerceAtLeast(0),
            turnTimerMax = (ui.turnDurationMs / 1000.0).roundToInt().coerceAtLeast(1),
            timerResetCounter = ui.turnSeq,
            timerStarted = isMyTurn && turnEndsAt > 0L && !ui.animating,
            phase = phase,
            countdown = if (cdMs > 0) ((cdMs + 999) / 1000).toInt() else 0,
            winner = if (finalWinnerSeat >= 0) relativeSeat(finalWinnerSeat, local, n) else null,
            rankings = rankOrder.map { relativeSeat(it, local, n) },
            moveAnimationInProgress = ui.animating,
            isAITurn = currentSeat?.isComputer == true,
            aiPlayerColor = if (currentSeat?.isComputer == true) {
                colorForSeat(ui.currentTurn(), n)
            } else null,
            isConnected = !disconnected,
            reconnecting = disconnected,
            connectionQuality = if (disconnected) ConnectionQuality.DISCONNECTED else ConnectionQuality.EXCELLENT,
            showExitDialog = chatOpen,
        )
    }
}
