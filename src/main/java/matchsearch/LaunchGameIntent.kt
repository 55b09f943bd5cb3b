/*
 * Clears the search state and then posts a NavigateToGame side effect built from the room id, the
 * players JSON, the size of the players list and the poll result's game type.
 */
package matchsearch

import com.zalritec.khelwala.domain.repository.MatchPollResult
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import matchsearch.MatchSearchEvent as MatchSearchSideEffect

internal class LaunchGameIntent(private val roomId: String, private val playersJson: String, private val players: List<InviteFriend>, private val pollResult: MatchPollResult) {
    suspend fun run(syntax: SimpleSyntax<MatchSearchState, MatchSearchSideEffect>): Unit = with(syntax) {
        // The reset runs before the effect is posted, so the search is already cleared when
        // navigation is emitted.
        reduce(ClearSearchReducer)
        postSideEffect(NavigateToGame(
            roomId = roomId,
            playersJson = playersJson,
            playerCount = players.size,
            gameType = pollResult.gameType,
        ))
    }
}
