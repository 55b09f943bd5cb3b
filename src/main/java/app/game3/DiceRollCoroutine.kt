/*
 * Plays one dice roll for the seat whose turn it is, on a board with ladders, snakes and square
 * 100 as the goal. It draws a value, copies the state with the roll recorded, moves the piece,
 * applies any jump, and collects TurnEvent records describing what happened. The new state is
 * stored on the room before continueTurn and finishIfOver run, so both see the post-roll result.
 */
package app.game3

import app.game.screen.Board
import app.game.screen.Move
import app.game.screen.Ladder
import app.game.screen.Snake
import app.game.screen.Rolled
import app.game.screen.ThreeSixes
import app.game.screen.Won
import app.game.screen.Overshoot
import app.game.screen.ExtraTurn
import app.game.screen.SnakesResult
import app.game.screen.TurnRules
import app.game.screen.TurnEvent

class DiceRollCoroutine(private val game: GameRoom2) {
    suspend fun run() {

        val state = game.state2
        val dice = TurnRules.dice
        check(!state.isFinished) { "game is over" }
        // nextInt(6) yields 0..5, so adding 1 gives a face from 1 to 6.
        val value = dice.random.nextInt(6) + 1
        check(!state.isFinished) { "game is over" }
        require(value in 1..6) { "die must be 1-6" }
        val board = Board.boardsByName[state.boardId]
            ?: throw IllegalArgumentException("unknown board ${state.boardId}")
        val seat = state.currentSeat
        val events = arrayListOf<TurnEvent>(Rolled(seat, value))

        var h = state.copy(
            rollCount = state.rollCount + 1,
            lastRoll = value,
        )

        // A six extends the run of sixes and any other value resets it; e.g. a run of 2 followed
        // by a 6 gives 3.
        val sixes = if (value == 6) state.sixes + 1 else 0

        // A third six in a row forfeits the move: the piece stays put and the turn passes on.
        val result = if (sixes >= 3) {

            events += ThreeSixes(seat)
            TurnRules.nextTurn(h, events)
        } else run {
            val from = h.players[seat].position
            val to = from + value

            // The piece moves only if it lands on or before 100; e.g. from 97 a roll of 5 reaches
            // 102 and is an overshoot.
            if (to <= 100) {

                // The Move event lists every square stepped through, e.g. from 4 with a 3 it gives
                // [5, 6, 7].
                events += Move((from + 1..to).toList(), seat, from, to)
                // jumpTargets maps a landing square to where the piece ends up; squares missing
                // from it leave the piece at to.
                val target = board.jumpTargets[to] ?: to
                board.ladders.firstOrNull { it.from == to }
                    ?.let { events += Ladder(seat, it.from, it.to) }
                board.snakes.firstOrNull { it.from == to }
                    ?.let { events += Snake(seat, it.from, it.to) }
                val players = h.players.mapIndexed { i, p ->
                    if (i == seat) p.copy(position = target) else p
                }
                h = h.copy(players = players)

                // The win is checked on target, so a jump ending on 100 also wins; the game
                // finishes at once, sixes resets and no extra turn is given.
                if (target == 100) {
                    events += Won(seat, false)
                    return@run SnakesResult(h.copy(phase = "finished", sixes = 0, winner = seat), events)
                }
            } else {

                events += Overshoot(seat, from, value)
            }

            // A six below three in a row grants the same seat another roll and keeps the updated
            // count, even after an overshoot.
            if (value == 6) {
                events += ExtraTurn(seat)

                SnakesResult(h.copy(sixes = sixes), events)
            } else {

                TurnRules.nextTurn(h, events)
            }
        }

        game.state2 = result.state
        game.continueTurn(result.events, result.state)
        game.finishIfOver()
    }
}
