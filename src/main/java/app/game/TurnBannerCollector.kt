/*
 * Shows a turn banner on a pass-and-play game screen each time the turn moves to another person.
 * Each emitted game state is checked only while the phase is PLAYING, and its current turn is
 * compared with the last turn seen, which is kept in the IntRef passed as payload; that same
 * IntRef must be reused across emissions. When the turn changes and at least two human seats
 * exist, a non-AI player at that position gets the activity's banner. The banner slides in with
 * the localized text, the activity's own hide runnable is scheduled, and a TaskRunner is posted
 * with the same text.
 */
package app.game

import app.dispatch.TaskRunner as TextViewPostAction
import app.util.ActivityHelper
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import logging.Logger

/**
 * app/onboarding's SideEffectCollector kind 7, moved here with the game activity (its other kinds are
 * firebase-sessions and coroutine internals and onboarding's effects): in pass and play, each new turn of a
 * person shows the turn banner with that player's name.
 */
internal class TurnBannerCollector(private val kind: Int, private val payload: Any?, private val target: Any?) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
                val gameState = value as GameState
                if (gameState.phase == GamePhase.PLAYING) {
                    val turnToHandle = gameState.currentTurn
                    val previous = payload as Ref.IntRef
                    // The stored turn survives between emissions, so states with turns 2, 2, 3 can
                    // announce at most twice: once for 2 and once for 3.
                    if (turnToHandle != previous.element) {
                        // The turn is recorded before the human count is checked, so a turn
                        // skipped here is not announced later.
                        previous.element = gameState.currentTurn

                        // Turns are only announced when at least two human players are seated.
                        val humanCount = gameState.players.count {
                            // A player with a null id counts as human, because the safe call
                            // yields null and null != true; ids starting with "empty-seat-" never
                            // count.
                            !it.isAI && it.id?.startsWith("empty-seat-") != true
                        }
                        if (humanCount >= 2) {
                            val passToPlayer = gameState.playerByPosition[gameState.currentTurn]
                            if (passToPlayer != null) {
                                Logger.debug("Pass & play: turn -> ${passToPlayer.name} (ai=${passToPlayer.isAI})")
                                // AI turns are only logged.
                                if (!passToPlayer.isAI) {
                                    val activity = target as GameActivity
                                    val text = ActivityHelper.localizedContext(activity)
                                        .getString(2131690057, passToPlayer.name)
                                    val banner = activity.turnBanner
                                    if (banner != null) {
                                        val hideBanner = activity.hideTurnBanner
                                        // Dropping the pending hide and any running animation lets
                                        // a banner that is already showing restart its 2600 ms
                                        // wait instead of fading out mid-turn.
                                        banner.removeCallbacks(hideBanner)
                                        banner.animate().cancel()
                                        banner.text = text
                                        banner.bringToFront()
                                        // The banner starts 20 dp above its place (-60 px at
                                        // density 3) and slides down while fading in over 220 ms.
                                        banner.translationY = activity.resources.displayMetrics.density * -20f
                                        banner.animate().alpha(1f).translationY(0f).setStartDelay(0L)
                                            .setDuration(220L).start()
                                        banner.postDelayed(hideBanner, 2600L)
                                        banner.post(TextViewPostAction(banner, text))
                                    }
                                }
                            }
                        }
                    }
                }
    }
}
