/*
 * Tears down an active search: stops the search job, closes the socket, asks the repository to
 * cancel the match, clears state, then signals leaving the room.
 */
package matchsearch

import com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<MatchSearchState, MatchSearchEvent>.cancelSearch(model: MatchSearchViewModel) {
        model.job?.cancel()
        model.socket?.close(1000, null)
        // Nulling the field makes a second cancel skip the close through the safe call.
        model.socket = null
        model.gameRepository.cancelMatch()
        reduce(ClearSearchReducer)
        postSideEffect(LeaveRoomSideEffect)
    }
