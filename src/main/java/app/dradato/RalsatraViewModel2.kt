/*
 * Holds the game screen's state in one MutableStateFlow that subclasses and views share.
 * updateGame writes a settled board and clears playback. playShot marks the board as animating,
 * simulates the shot off the main thread, publishes the playback and waits for it before returning
 * the move. emitEvents posts a notice for each event it recognises, one after another. Subclasses
 * supply onStateChanged, onSettled and onAction; start, leave and restart route to onStart,
 * refresh and onSettled.
 */
package app.dradato

import app.ralsatra.*
import app.ralsatra.CoinReturned
import app.ralsatra.RalsatraState
import app.ralsatra.Event
import app.ralsatra.QueenPocketed as ExtraTurn
import app.ralsatra.Foul
import app.ralsatra.Miss
import app.ralsatra.Move
import app.ralsatra.PendingPenalty
import app.ralsatra.Piece
import app.ralsatra.Pocketed
import app.ralsatra.ShootAgain
import helpers.ActivityHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

abstract class RalsatraViewModel2(mode: GameMode2) {
    val stateFlow = MutableStateFlow(RalsatraUi(
        mode, FriendItem.CONNECTING, emptyList(), null, null, null, false, false, 5000, -1, null,
        0L, 0L, 0, 3, 0L, null, null, 0, null, 1, 20, 0, false
    )
    )
    val stateView = stateFlow.asStateFlow()
    /** The state as the sessions and the activity read it. */
    val state: MutableStateFlow<RalsatraUi> get() = stateFlow
    fun start() = onStart()
    fun leave() = refresh()
    fun restart() = onSettled()
    var pendingFrames = 0

    fun updateGame(game: RalsatraState, strikerPos: Int) {
        // A missing seat or a computer seat keeps the previous lastHumanSeat.
        stateFlow.update { st ->
            val nowHuman = st.seats.getOrNull(game.seat)?.isComputer == false
            st.copy(
                game = game,
                bodies = ActivityHelper.boardFor(game, strikerPos),
                playback = null,
                animating = false,
                strikerPos = strikerPos,
                winnerTeam = game.winner,
                lastHumanSeat = if (nowHuman) game.seat else st.lastHumanSeat
            )
        }
    }

    abstract fun onStateChanged()
    open fun refresh() = onStateChanged()
    open fun onStart() {}
    abstract fun onSettled()
    abstract fun onAction(action: Piece)

    fun postEvent(notice: ConfettiEffectRunner, txt: String?) {
        // noticeSeq rises on every call, so posting the same notice twice still gives a state that
        // differs.
        stateFlow.update { it.copy(notice = notice, noticeName = txt, noticeSeq = it.noticeSeq + 1) }
    }

    suspend fun playShot(game : RalsatraState, shot: Piece): Move {
        // The striker position is shown and animating is set before the simulation starts;
        // animating is cleared only by a later updateGame.
        stateFlow.update { it.copy(bodies = ActivityHelper.boardFor(game, shot.index), animating = true, strikerPos = shot.index) }
        // The simulation runs on Dispatchers.Default and returns the move together with its
        // playback.
        val (move, pb) = withContext(Dispatchers.Default) { ChessActions(game, shot, this@RalsatraViewModel2) }
        stateFlow.update { it.copy(playback = pb) }
        // The caller is suspended until the playback has had time to run, plus 270 ms.
        delay(pb.frameCount + 270L)
        return move
    }

    /** The shot simulated and played back: the online session's name for [playShot]. */
    suspend fun simulateShot(game: RalsatraState, shot: Piece): Move = playShot(game, shot)

    /** Shows a notice for each event that has one, pausing 700 ms after each. */
    suspend fun emitEvents(evs: List<Event>) {
        for (ev in evs) {
            when (ev) {
                // Foul and PendingPenalty are matched by equality, and the rest by type; ExtraTurn
                // is the imported alias of QueenPocketed.
                app.ralsatra.Foul                      -> ConfettiEffectRunner.FOUL
                is ExtraTurn     -> ConfettiEffectRunner.QUEEN_PENDING

                is app.ralsatra.Pocketed               -> ConfettiEffectRunner.QUEEN_COVERED
                app.ralsatra.PendingPenalty            -> ConfettiEffectRunner.QUEEN_RETURNED
                is app.ralsatra.CoinReturned       -> ConfettiEffectRunner.COIN_RETURNED
                is app.ralsatra.Miss      -> ConfettiEffectRunner.LAST_COIN

                is app.ralsatra.ShootAgain           -> ConfettiEffectRunner.SHOOT_AGAIN
                else -> null
            }?.let {
                postEvent(it, null)
                // Runs only for a matched event, so unmatched events add no pause and the notices
                // are spaced at least 700 ms apart.
                delay(700)
            }
        }
    }
}
