/*
 * Turns the end of a Ludo game, or a timer tick, into calls on the activity or game that is passed
 * in. The mode is fixed when the object is built and decides how the untyped owner and the two
 * arguments are cast. The game-over path reads seats and the local position from the activity's
 * stateManager. It uses the activity's resultRecorded flag so that a repeated game-over call
 * doesn't queue the offline result twice.
 */
package app.ui.game

import app.ui.update
import android.content.Intent
import app.game.ActivityTask
import app.game.LudoGame
import app.game2.OfflineRooms
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.core.game.state.currentState
import logging.Logger
import offline.OfflineResultRecorder

/**
 * ScreenLambda's kinds of the Ludo game, moved out of app/ui/game/ScreenLambda.kt (whose other kinds are
 * composables called with explicit Composer arguments): 5 records an offline game's result once and hands the
 * winner and rankings back as the activity's result; any other kind syncs the turn timer with the server's.
 */
class GameOverLambda(private val owner: Any, private val mode: Int) : (Any?, Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        when (mode) {
            // Game over: record an offline result once, then return winner and rankings to the caller.
            5 -> {
                val position = (p1 as Number).toInt()
                val rankings = p2 as List<Number>
                val activity = owner as GameActivity
                // The winner's position is compared with the local player's seat; this flag picks
                // the winner task and is put in the result extras.
                val isWinner = position == activity.stateManager.currentState.localPlayerPosition
                // The flag is set only inside the offline-room branch, so online rooms never mark
                // it here and skip recording on every call.
                if (!activity.resultRecorded) {
                    if (OfflineRooms.isOfflineRoom(activity.roomId)) {
                        activity.resultRecorded = true
                        // Seats whose id starts with "empty-seat-" are dropped; seats with a null
                        // id are kept and counted.
                        val players = activity.stateManager.currentState.players.filter { state ->
                            val id = state.id
                            !(id != null && id.startsWith("empty-seat-"))
                        }
                        // In a local game, "won" means the winner is the human with the lowest
                        // position: with humans at 1 and 3 and the winner at 1, it is true. With
                        // no humans, null never equals the position, so it is false.
                        val won = if (activity.isLocalGame) {
                            val firstHuman = players.filter { !it.isAI }.minByOrNull { it.position }
                            firstHuman?.position == position
                        } else {
                            isWinner
                        }
                        val applicationContext = activity.applicationContext
                        val gameMode = if (activity.isLocalGame) "local" else "ai"
                        val size = players.size
                        // The player count sent is at least 2, so one remaining seat is recorded
                        // as 2.
                        OfflineResultRecorder.enqueue(
                            applicationContext,
                            "ludo",
                            gameMode,
                            won,
                            if (size < 2) 2 else size,
                            activity.startTime,
                        )
                    }
                }
                if (isWinner) {
                    activity.runOnUiThread(ActivityTask(activity, 3))
                }
                // If no player sits at the winning position, the winner extra is an empty string.
                val id = activity.stateManager.getPlayerAtPosition(position)?.id ?: ""
                val rankingIds = ArrayList<String>()
                // Ranked positions with no player or a null id are skipped, so rankingIds can be
                // shorter than rankings.
                for (number in rankings) {
                    val rankedId = activity.stateManager.getPlayerAtPosition(number.toInt())?.id
                    if (rankedId != null) {
                        rankingIds.add(rankedId)
                    }
                }
                val intent = Intent()
                intent.putExtra("winner", id)
                intent.putExtra("isWinner", isWinner)
                intent.putStringArrayListExtra("rankings", ArrayList(rankingIds))
                // -1 is Activity.RESULT_OK; the result is set on every game-over call, whether or
                // not a result was recorded.
                activity.setResult(-1, intent)
                Logger.debug("Game ended: winner=" + id + " isWinner=" + isWinner)
            }

            else -> (owner as LudoGame).turnTimerRenderer.update(
                (p1 as Number).toLong(),
                (p2 as Number).toLong(),
            )
        }
    }
}
