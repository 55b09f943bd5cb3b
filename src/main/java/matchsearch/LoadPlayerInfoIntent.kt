/*
 * Reads the current user's id, name, avatar and strength from preferences, stores the id on the
 * view model, and reduces state with FriendRequestReducer using the other three values.
 */
package matchsearch

import com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel
import app.friends.FriendRequestReducer
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce
import kotlinx.coroutines.flow.first

internal class LoadPlayerInfoIntent(private val viewModel: MatchSearchViewModel) {
    suspend fun run(syntax: SimpleSyntax<MatchSearchState, MatchSearchSideEffect>): Unit = with(syntax) {
        // Each first() suspends until its flow emits once, so this takes a single snapshot and
        // does not keep watching for later changes.
        viewModel.currentUserId = viewModel.preferences.userIdFlow.first()
        // A null stored name falls back to "You".
        val playerName = viewModel.preferences.userNameFlow.first() ?: "You"
        val avatarUrl = viewModel.preferences.userAvatarFlow.first()
        val strength = viewModel.preferences.strength.first()
        reduce(FriendRequestReducer(playerName, avatarUrl, viewModel, strength))
    }
}
