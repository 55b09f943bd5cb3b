/*
 * Orbit reducer that writes one Engagement into screen state, with kind choosing which state type
 * the untyped context is cast to.
 */
package feature.history.ui

import com.zalritec.khelwala.domain.repository.Engagement
import app.home.HomeState
import org.orbitmvi.orbit.syntax.simple.SimpleContext

class EngagementReducer(val engagement: Engagement, val kind: Int) : (SimpleContext<Any>) -> Any {
    /**
     * If the state is not of the type the chosen branch expects, the cast throws
     * ClassCastException.
     */
    override fun invoke(context: SimpleContext<Any>): Any = when (kind) {
        0 -> (context.state as HistoryState).copy(
            currentStreak = engagement.streak.current,
            bestStreak = engagement.streak.best,
        )
        else -> (context.state as HomeState).copy(engagement = engagement)
    }
}
