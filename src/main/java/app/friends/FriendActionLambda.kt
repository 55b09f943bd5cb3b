/*
 * Wraps a friend action as a no-argument callback: kind 0 removes the captured friend and any
 * other kind adds it by id and display name. Both branches close the dialog before calling the
 * view model.
 */
package app.friends

import androidx.compose.runtime.MutableState
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import app.friends.Friend as FriendItem

class FriendActionLambda : () -> Unit {
    private val kind: Int
    private val viewModel: FriendsViewModel
    private val friend: FriendItem
    private val dialogState: MutableState<FriendItem?>

    constructor(viewModel: FriendsViewModel, friend: FriendItem, dialogState: MutableState<FriendItem?>, kind: Int) : super() {
        this.kind = kind
        this.viewModel = viewModel
        this.friend = friend
        this.dialogState = dialogState
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                dialogState.value = null
                viewModel.removeFriend(friend.id)
            }
            else -> {
                dialogState.value = null
                viewModel.addFriend(friend.id, friend.displayName)
            }
        }
    }
}
