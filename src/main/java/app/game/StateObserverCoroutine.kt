/*
 * Suspends while it collects the state manager's state flow with a kind 7 collector that shares a
 * dice reference set to -1.
 */
package app.game

import app.game.TurnBannerCollector as SideEffectCollector
import com.zalritec.khelwala.core.game.GameActivity
import kotlin.jvm.internal.Ref

class StateObserverCoroutine(private val activity: GameActivity) {
    suspend fun observe() {
        val previousDice = Ref.IntRef()
        previousDice.element = -1

        activity.stateManager.state.collect(SideEffectCollector(7, previousDice, activity))
    }
}
