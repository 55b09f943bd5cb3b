/*
 * Casts the incoming event according to kind and routes it: state updates go to a TaskRunner, and
 * the other kinds handle seat lookups, socket error messages, pawn animation starts, toasts and
 * pawn selection. Only the seat lookup returns data; every other kind returns Unit.
 */
package app.game

import app.dispatch.TaskRunner
import app.helper.ActivityHelper
import logging.Logger
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.core.game.state.AnimatingPawn
import com.zalritec.khelwala.core.game.state.GameState

class GameEventHandler(private val activity: GameActivity, private val kind: Int) :
    Function1<Any?, Any?> {
    override fun invoke(event: Any?): Any? {
        when (kind) {
            0 -> {
                event as GameState
                activity.runOnUiThread(TaskRunner(7, activity, event))
            }

            1 -> {
                val id = event as String
                val b = activity
                val b2 = b.ludoGame
                val renderer = b2.playerInfoRenderer
                // Returns null when there is no renderer or the player id has no seat in the
                // current state; otherwise the result is [x, y, avatarSize].
                val xy = renderer?.seatOf(b2.scope.currentState, id) ?: return null
                val x = xy.first.toFloat()
                val y = xy.second.toFloat()
                return floatArrayOf(x, y, b2.playerInfoRenderer!!.avatarSize)
            }

            2 -> {
                event as String
                val b = activity
                Logger.error("Game WebSocket error: $event")
                b.feedbackManager.onError()
                val ctx = ActivityHelper.localizedContext(b)
                // Branches are tested in order and ignore case, so an error containing both
                // timeout and closed gets the timeout message, and Connection refused gets the
                // third one.
                val msg = when {
                    event.contains("resolve host", ignoreCase = true) ||
                        event.contains("No address associated", ignoreCase = true) -> ctx.getString(2131689727)
                    event.contains("timeout", ignoreCase = true) -> ctx.getString(2131689729)
                    event.contains("refused", ignoreCase = true) -> ctx.getString(2131689728)
                    event.contains("closed", ignoreCase = true) ||
                        event.contains("reset", ignoreCase = true) -> ctx.getString(2131689726)
                    else -> ctx.getString(2131689725)
                }
                b.runOnUiThread(MessageTask(b, msg, 0))
            }

            3 -> {
                event as AnimatingPawn
                val b = activity
                val b2 = b.ludoGame
                b2.animatingPawn = event
                System.currentTimeMillis()
                // A new animating pawn restarts from zero progress, with its kill and move step
                // counters cleared.
                b2.pawnProgress = 0f
                b2.lastKillStep = 0
                b2.lastMoveSteps = 0
            }

            4 -> {
                event as String
                val b = activity
                b.runOnUiThread(MessageTask(b, event, 1))
            }

            5 -> {
                // Any numeric event is accepted and truncated to an Int pawn index.
                val index = (event as Number).toInt()
                Logger.debug("Pawn $index selected")
                activity.webSocket.selectPawn(index)
            }

            else -> {
                val b = activity
                // Posts ActivityTask's default branch, which refreshes the mic UI.
                b.runOnUiThread(ActivityTask(b, 6))
            }
        }
        return Unit
    }
}
