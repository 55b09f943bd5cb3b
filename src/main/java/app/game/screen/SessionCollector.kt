/*
 * Collects the session UI state with one collector that keeps mutable refs across emissions:
 * previous turns and status start at -1, the timer value at 0 and the voice-setup flag at false.
 */
package app.game.screen

import app.navigation.SideEffectHandler as StateCollector
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import kotlin.jvm.internal.Ref

class SessionCollector(private val activity: SnakesActivity) {
    suspend operator fun invoke() {
        val timerJob = Ref.IntRef()
        val prevTurns = Ref.IntRef().apply { element = -1 }
        val prevStatus = Ref.IntRef().apply { element = -1 }
        val voiceSetupStarted = Ref.BooleanRef()
        activity.session.uiState.collect(
            StateCollector(prevStatus, prevTurns, timerJob, activity, voiceSetupStarted, 2)
        )
    }
}
