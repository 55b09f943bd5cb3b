/*
 * Provides shared function objects for the leaderboard. One maps an entry to its userId. The other
 * two take an Orbit reduce context and return a copy of its LeaderboardState with loading and
 * refreshing cleared, flagged as guest or as error.
 */
package app.leaderboard

import com.zalritec.khelwala.core.model.LeaderboardEntry
import org.orbitmvi.orbit.syntax.simple.SimpleContext

// One class serves three lambdas; the variant picks which one runs.
class LeaderboardReducerLambda(private val variant: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        return when (variant) {
            0 -> {
                // Each branch's cast throws ClassCastException when the input has the wrong type.
                val entry = o as LeaderboardEntry
                entry.userId
            }
            1 -> {
                val context = o as SimpleContext<*>
                (context.state as LeaderboardState).copy(isLoading = false, isRefreshing = false, isGuest = true)
            }
            else -> {
                // Every variant other than 0 or 1 reaches this branch, not just 2.
                val context = o as SimpleContext<*>
                (context.state as LeaderboardState).copy(isLoading = false, isRefreshing = false, hasError = true)
            }
        }
    }

    companion object {
        val userIdSelector = LeaderboardReducerLambda(0)
        val guestReducer = LeaderboardReducerLambda(1)
        val errorReducer = LeaderboardReducerLambda(2)
    }
}
