/*
 * Reads the stored user name, avatar and id once each and writes all three into account state in a
 * single reduce.
 */
package app.account.screen

import com.zalritec.khelwala.feature.account.AccountViewModel
import kotlinx.coroutines.flow.first
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<AccountState, CreateRoomIntent>.loadAccountInfo(viewModel: AccountViewModel) {
    val dataStore = viewModel.preferencesDataStore

    // first() takes only the current value; a missing name or id becomes an empty string, while
    // the avatar is passed on as read.
    val userName = dataStore.userNameFlow.first().orEmpty()
    val avatarUrl = dataStore.userAvatarFlow.first()
    val userId = dataStore.userIdFlow.first().orEmpty()

    reduce {
        state.copy(
            userId = userId,
            userName = userName,
            avatarUrl = avatarUrl
        )
    }
}
