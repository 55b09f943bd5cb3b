/*
 * Passes a turn's events and the room's current state2 back to the room, then lets the room end a
 * finished game.
 */
package app.game3

import app.game.screen.SnakesResult

class ContinueTurnCoroutine(private val game: GameRoom2, private val turnResult: SnakesResult) {
    suspend fun run() {
        val events = turnResult.events
        val state = game.state2
        game.continueTurn(events, state)
        game.finishIfOver()
    }
}
