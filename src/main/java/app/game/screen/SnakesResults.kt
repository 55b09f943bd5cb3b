/*
 * Shows the snakes results dialog at most once at a time, skipping when the activity is finishing
 * or a dialog is already showing. For a game that is not online, the result is queued once for
 * sync, but only when a winner seat exists. The room-code subtitle appears only online with a
 * room. Leave and play-again run SnakesActivityAction kinds 2 and 3. The new dialog is stored on
 * the host, and that stored dialog is what the opening guard checks.
 */
package app.game.screen

import app.game3.ConnectionMode
import app.game3.SnakesUi
import app.ui.ResultsDialog
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import com.zalritec.khelwala.core.game.state.GameState
import offline.OfflineResultRecorder

/**
 * The snakes results (app/dispatch's UiTask kind 6, moved here): the results dialog over the game, its leave button
 * ([SnakesActivityAction] kind 2) and its play-again button (kind 3), and a local game's result recorded once for sync.
 */
internal fun showSnakesResults(host: SnakesActivity, r: SnakesUi, callback: GameState) {
                if (!host.isFinishing && host.resultsDialog?.dialog?.isShowing != true) {
                    host.guide?.dismiss()
                    val gameMode = host.mode
                    val isOnline = gameMode == ConnectionMode.ONLINE
                    if (!isOnline && !host.resultRecorded) {
                        val winnerIdx = r.winner
                        // A negative winner skips recording and leaves resultRecorded false, so a
                        // later call that has a winner can still record.
                        if (winnerIdx >= 0) {
                            // The flag is set before enqueuing, so repeated calls never queue the
                            // same result twice.
                            host.resultRecorded = true
                            val humanIdx = r.seats.indexOfFirst { !it.isComputer }
                            val label = if (host.mode == ConnectionMode.PASS_AND_PLAY) "local" else "ai"
                            // It is a win only when the first non-computer seat won: with seats
                            // [human, computer] and winner 0, isWin is true. With no human seat,
                            // isWin is false.
                            val isWin = humanIdx >= 0 && humanIdx == winnerIdx
                            // A single seat is reported as 2 players.
                            val playerCount = r.seats.size.coerceAtLeast(2)
                            OfflineResultRecorder.enqueue(host.applicationContext, "snakes", label, isWin, playerCount, host.matchStartedAt)
                        }
                    }
                    val subtitle = if (host.mode == ConnectionMode.ONLINE && host.onlineRoom != null) {
                        "${host.localizedContext().getString(R.string.results_room_code, host.onlineRoom)} · ${host.localizedContext().getString(R.string.results_waiting_rematch)}"
                    } else {
                        null
                    }
                    val leave = { SnakesActivityAction(host, 2).invoke(); Unit }
                    val playAgain = { SnakesActivityAction(host, 3).invoke(); Unit }
                    val resultsDialog = ResultsDialog(host, callback, leave, playAgain, host.mode == ConnectionMode.PASS_AND_PLAY, subtitle)
                    resultsDialog.showDialog()
                    host.resultsDialog = resultsDialog
                }
}
