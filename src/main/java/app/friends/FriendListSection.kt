/*
 * Fills a lazy list with one row per friend and then a footer row. Keys and content types come
 * from index lookups on the same list. Each row gets the list, the shared list state, the view
 * model and its index, so a row finds its friend by position.
 */
package app.friends

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.zalritec.khelwala.feature.friends.FriendsViewModel

class FriendListSection : (LazyListScope) -> Unit {
    private val friends: ArrayList<FriendItem>
    private val viewModel: FriendsViewModel
    private val listState: State<Any>

    constructor(
        friends: ArrayList<FriendItem>,
        viewModel: FriendsViewModel,
        listState: State<Any>,
    ) : super() {
        this.friends = friends
        this.viewModel = viewModel
        this.listState = listState
    }

    override fun invoke(scope: LazyListScope) {
        val friendList = friends
        scope.items(friendList.size, keyAtIndex(friendList), itemTypeAtIndex(friendList)) { index ->
            LazyFriendItem(friendList, listState, viewModel, index)
        }
        scope.item(content = ConfettiEffectRunner.friendListSectionFooter)
    }
}
