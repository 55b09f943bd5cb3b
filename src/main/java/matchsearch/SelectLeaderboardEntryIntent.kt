/*
 * Reduces state with ClickHandler, passing the selected leaderboard entry and the fixed code 27.
 */
package matchsearch

import com.zalritec.khelwala.core.model.LeaderboardEntry
import app.intent.ClickHandler
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

internal class SelectLeaderboardEntryIntent(private val entry: LeaderboardEntry) {
    suspend fun run(syntax: SimpleSyntax<MatchSearchState, MatchSearchSideEffect>): Unit = with(syntax) {
        reduce(ClickHandler(entry, 27))
    }
}
