/*
 * After a delay, handles a seat that failed to act on its turn. It does nothing unless the game is
 * live, not paused or closed, and the same seat still holds the same turn number, so an outdated
 * timer has no effect. Otherwise it raises the seat's missed-turn count in uiState, shows a
 * notice, and either passes the turn or, at maxMissedTurns, deactivates the player. The resulting
 * state is stored on the room and a ContinueTurnCoroutine is launched with the result's events.
 */
package app.game3

import app.game.screen.PlayerRemoved
import app.game.screen.SnakesResult
import app.game.screen.TurnEvent
import app.game.screen.TurnMissed
import app.game.screen.TurnRules
import app.game.screen.Won
import app.game.screen.finished
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MissedTurnCoroutine(
    private val delayMillis: Long,
    private val game: GameRoom2,
    private val seat: Int,
    private val turn: Int,
) {
    suspend fun run() {
        delay(delayMillis)
        if (game.state2.isFinished) return
        val current = game.state2
        // Only act if the same seat still holds the same turn.
        if (current.currentSeat != seat || current.turn != turn) return
        val uiState = game.uiState
        if (uiState.value.paused || uiState.value.closed) return

        // The count comes from the UI seat list; a missing seat counts from 0, so its first miss
        // gives 1.
        val missed = (uiState.value.seats.getOrNull(seat)?.missedTurns ?: 0) + 1
        uiState.update { ui ->
            ui.copy(seats = ui.seats.mapIndexed { i, s ->
                if (i == seat) s.copy(missedTurns = missed) else s
            })
        }
        game.showNotice(NoticeType.MISSED_TURN, uiState.value.seats.getOrNull(seat)?.name)

        // Once the count reaches maxMissedTurns, e.g. 3 of 3, the player is removed instead of
        // being skipped.
        val result = if (missed >= game.maxMissedTurns) {
            val state = game.state2
            check(!state.isFinished) { "game is over" }
            require(seat >= 0 && seat < state.players.size) { "bad seat" }
            // An already inactive seat yields the unchanged state and no events.
            if (!state.players[seat].active) {
                SnakesResult(state, emptyList())
            } else {
                val events = arrayListOf<TurnEvent>(PlayerRemoved(seat))
                val players = state.players.mapIndexed { i, p ->
                    if (i == seat) p.copy(active = false) else p
                }
                val h = state.copy(players = players)
                val remaining = h.players.indices.filter { h.players[it].active }
                // If removal leaves one active seat, that seat wins and Won carries true, unlike
                // the roll-based win.
                if (remaining.size == 1) {
                    events += Won(remaining[0], true)
                    SnakesResult(h.copy(phase = "finished", sixes = 0, winner = remaining[0]), events)
                } else if (seat == state.currentSeat) {
                    TurnRules.nextTurn(h, events)
                } else {
                    SnakesResult(h, events)
                }
            }
        } else {
            val state = game.state2
            check(!state.isFinished) { "game is over" }
            // Below the limit the turn simply passes, with a TurnMissed event for the current
            // seat.
            TurnRules.nextTurn(state, arrayListOf<TurnEvent>(TurnMissed(state.currentSeat)))
        }

        var state = result.state
        // If nobody can still move, the furthest active player wins.
        if (!state.isFinished && state.players.none { it.active && !it.finished }) {
            val players = state.players
            val winner = players.indices
                .filter { players[it].active }
                .maxByOrNull { players[it].position }
            // winner is null only when no player is active, and then the phase stays unchanged.
            if (winner != null) {
                state = state.copy(phase = "finished", sixes = 0, winner = winner)
            }
        }
        game.state2 = state
        // The continuation runs as a new job in the room's scope, and turnJob now refers to it.
        game.turnJob = game.scope.launch { ContinueTurnCoroutine(game, result).run() }
    }
}
