/*
 * Runs the AI turns for the given seats, sets a 5_000 turn timer, then advances the turn.
 */
package app.dradato

import app.ralsatra.RalsatraState

internal class DelayedAiTurn(
    private val ai: GameSession,
    private val seats: List<Any>,
    private val game: RalsatraState,
) {
    suspend fun run() {
        ai.playAiTurns(seats)
        ai.setTurnTimer(game, 5_000)
        ai.advanceTurn(game)
    }
}
