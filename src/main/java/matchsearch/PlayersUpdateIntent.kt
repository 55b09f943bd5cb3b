/*
 * Reduces state with DispatchLambda, passing the fixed code 18 together with the updated players
 * and the room id.
 */
package matchsearch

import app.ui.game.DispatchLambda
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

internal class PlayersUpdateIntent(private val players: List<InviteFriend>, private val roomId: String) {
    suspend fun run(syntax: SimpleSyntax<MatchSearchState, MatchSearchSideEffect>): Unit = with(syntax) {
        reduce(DispatchLambda(18, players, roomId))
    }
}
