/*
 * Deferred call that either advances a game guide to a step or dispatches an index and an optional
 * payload through a results dispatcher; the public constructors fix the kind, so the casts in run
 * match the stored types.
 */
package app.game

import app.results.ResultDispatcherHost
import app.ui.GameGuide
import com.zalritec.khelwala.core.game.GameActivity
import java.io.Serializable

class DelayedAction private constructor(
    private val kind: Int,
    private val index: Int,
    private val target: Any,
    private val payload: Any?,
) : Runnable {

    constructor(activity: GameActivity, guide: GameGuide, index: Int) : this(1, index, activity, guide)

    constructor(target: ResultDispatcherHost, index: Int, payload: Serializable?) : this(2, index, target, payload)

    override fun run() {
        val index = index
        val payload = payload
        val target = this.target
        when (kind) {
            1 -> {
                target as GameActivity
                payload as GameGuide
                // Skipped once the activity is finishing.
                if (!target.isFinishing) payload.advance(index)
            }

            2 -> {
                target as ResultDispatcherHost
                target.dispatcher.dispatch(index, payload as Serializable?)
            }
        }
    }
}
