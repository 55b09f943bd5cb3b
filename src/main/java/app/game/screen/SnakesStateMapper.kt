/*
 * Converts the Snakes UiState into the shared GameState in one call, taking the current time from
 * the caller. It builds a PlayerState per seat, picks which seat counts as the active turn and
 * maps the phase. It also turns deadlines into whole seconds and buckets latency into a quality
 * level. finishOrder supplies both each player's rank and the finish order, but only once the
 * match is finished.
 */
package app.game.screen

import com.zalritec.khelwala.core.game.state.ConnectionQuality
import com.zalritec.khelwala.core.game.state.DiceAnimation
import com.zalritec.khelwala.core.game.state.GameMode
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState
import com.zalritec.khelwala.core.game.state.PlayerColor
import com.zalritec.khelwala.core.game.state.PlayerState

import app.game3.ConnectionMode
import app.game3.Phase
import app.game3.UiState
import app.game3.canAct
import app.game3.computer
import app.game3.disconnected
import app.game3.local
import app.game3.seatId
import app.game3.seatName
import kotlin.math.roundToInt

/**
 * Maps the Snakes [UiState] onto the shared [GameState].
 */
object SnakesStateMapper {
    /** Seat indices of a finished match, sorted for ranking. */
    fun finishOrder(ui: UiState): List<Int> {
        // The winner comes first, then seats by higher shown score (a missing score counts as 0),
        // then by lower index. With winner 2 and scores [30,50,10,50] this gives [2,1,3,0].
        return ui.seats.indices.sortedWith(
            compareBy<Int> { if (it == ui.winner) 0 else 1 }
                .thenByDescending { ui.shown.getOrElse(it) { 0 } }
                .thenBy { it }
        )
    }

    /**
     * nowMs drives both timers, live gates canSendAction, and isReconnecting only sets
     * isNetworkDegraded.
     */
    fun toGameState(
        ui: UiState,
        nowMs: Long,
        live: Boolean,
        isReconnecting: Boolean,
    ): GameState {
        // Two or fewer seats use the two-player palette and more seats use the four-player one,
        // with one colour per seat index.
        val colours = ui.seats.size.let { n ->
            if (n <= 2) List(n) { PlayerColor.forPosition2P(it) } else List(n) { PlayerColor.forPosition(it) }
        }
        // remainingTokens is the turns left before the missed-turn limit, clamped to 0..limit, so
        // a limit of 3 with 1 missed gives 2. rank is the 1-based place in finishOrder.
        val players = ui.seats.mapIndexed { idx, s ->
            PlayerState(
                playerId = s.seatId,
                displayName = s.seatName,
                avatar = s.avatar,
                position = idx,
                color = colours[idx],
                score = ui.shown.getOrElse(idx) { 0 },
                remainingTokens = (ui.maxMissedTurns - s.missedTurns).coerceIn(0, ui.maxMissedTurns),
                isAlive = true,
                isConnected = true,
                isDisconnected = !s.active,
                rank = if (ui.phase == Phase.FINISHED) finishOrder(ui).indexOf(idx).let { if (it < 0) null else it + 1 } else null,
                isBot = s.computer,
            )
        }
        val isLocalTurnP = ui.mode == ConnectionMode.PASS_AND_PLAY
        // This is -1 when no seat is local and human. That -1 then becomes currentTurnIndex and an
        // empty currentTurnId.
        val meIdx = ui.seats.indexOfFirst { it.local && !it.computer }
        val currentSeat = ui.seats.getOrNull(ui.current)
        // In pass-and-play the current seat counts when it is a local human seat
        val activeTurnIdx =
            if (isLocalTurnP && currentSeat != null && currentSeat.local && !currentSeat.computer) ui.current else meIdx
        // This drops to zero or below once the countdown end has passed, which switches off
        // COUNTDOWN and countdownSeconds together.
        val remainingCountdownMs = ui.countdownEndsAt - nowMs
        val phase = when (ui.phase) {
            Phase.LOBBY, Phase.ASSIGNING -> GamePhase.WAITING
            Phase.PLAYING -> if (remainingCountdownMs > 0) GamePhase.COUNTDOWN else GamePhase.PLAYING
            Phase.FINISHED -> GamePhase.FINISHED
            Phase.CLOSED -> GamePhase.WAITING
            Phase.CONNECTING, Phase.WAITING, Phase.ERROR -> GamePhase.WAITING
        }
        // The turn timer floors and stops at 0, so 2500 ms gives 2. countdownSeconds rounds up, so
        // 2500 ms gives 3. Turn duration rounds to nearest with a minimum of 1, so 400 ms gives 1.
        // The dice face is clamped to 1..6. canSendAction needs a live game, a running turn timer
        // and no busy state.
        return GameState(
            mode = if (ui.seats.size <= 2) GameMode.TWO_PLAYER else GameMode.FOUR_PLAYER,
            players = players,
            currentTurnId = ui.seats.getOrNull(activeTurnIdx)?.seatId ?: "",
            currentTurnIndex = activeTurnIdx,
            isPassAndPlay = isLocalTurnP,
            localPosition = if (isLocalTurnP) meIdx else -1,
            currentPosition = ui.current,
            diceValue = ui.dice,
            isTokenMoving = ui.busy && !ui.rolling,
            canAct = ui.canAct(),
            turnTimeLeftSeconds = if (ui.turnEndsAt > 0) ((ui.turnEndsAt - nowMs) / 1000).toInt().coerceAtLeast(0) else 0,
            turnDurationSeconds = (ui.turnTotalMs / 1000.0).roundToInt().coerceAtLeast(1),
            turnAnimationLock = ui.turnSeq,
            canSendAction = live && ui.turnEndsAt > 0 && !ui.busy,
            phase = phase,
            countdownSeconds = if (remainingCountdownMs > 0) ((remainingCountdownMs + 999) / 1000).toInt() else 0,
            winnerId = ui.winner.takeIf { it >= 0 },
            finishOrder = if (ui.phase == Phase.FINISHED) finishOrder(ui) else emptyList(),
            currentDice = DiceAnimation(isRolling = ui.rolling, finalValue = ui.dice.coerceIn(1, 6)),
            isTurnProcessing = ui.busy,
            isComputerTurn = currentSeat?.computer == true,
            computerColor = if (currentSeat?.computer == true) colours.getOrNull(ui.current) else null,
            isConnected = !ui.disconnected,
            isDisconnected = ui.disconnected,
            connectionQuality = when {
                // A disconnection outranks everything. Offline modes and a non-positive latency
                // read EXCELLENT. Otherwise the limits are 120, 250 and 500 ms, so 300 ms gives
                // FAIR.
                ui.disconnected -> ConnectionQuality.DISCONNECTED
                ui.mode != ConnectionMode.ONLINE -> ConnectionQuality.EXCELLENT
                ui.latencyMs <= 0 -> ConnectionQuality.EXCELLENT
                ui.latencyMs < 120 -> ConnectionQuality.EXCELLENT
                ui.latencyMs < 250 -> ConnectionQuality.GOOD
                ui.latencyMs < 500 -> ConnectionQuality.FAIR
                else -> ConnectionQuality.POOR
            },
            lastPingMs = ui.latencyMs,
            isNetworkDegraded = isReconnecting,
            isSpectator = false,
        )
    }
}
