/*
 * Turns a game choice into an invite: given a game type and a time limit, it closes the pending
 * dialog and then runs a view-model intent that builds a SendRequestAction from the captured
 * friend's id and those two values.
 */
package app.friends

import androidx.compose.runtime.MutableState
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import org.orbitmvi.orbit.syntax.simple.intent
import app.friends.Friend as FriendItem

class InviteToGameAction : (GameType, Int) -> Unit {
    private val viewModel: FriendsViewModel
    private val friend: FriendItem
    private val pendingDialog: MutableState<FriendItem?>

    constructor(
        viewModel: FriendsViewModel,
        friend: FriendItem,
        pendingDialog: MutableState<FriendItem?>,
    ) : super() {
        this.viewModel = viewModel
        this.friend = friend
        this.pendingDialog = pendingDialog
    }
    override fun invoke(gameType: GameType, timeLimit: Int) {
        // This is cleared before the intent starts, so the dialog closes whatever the intent goes
        // on to do.
        pendingDialog.value = null
        viewModel.intent {
            SendRequestAction(friend.id, gameType, timeLimit)
        }
    }
}
