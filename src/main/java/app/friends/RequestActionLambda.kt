/*
 * Turns a friend request into a no-argument callback. Kind 0 answers the request by id with the
 * flags true and false, and any other kind removes the request by id.
 */
package app.friends

import com.zalritec.khelwala.feature.friends.FriendsViewModel
import app.friends.FriendRequest as FriendRequest2

class RequestActionLambda : () -> Unit {
    private val kind: Int
    private val viewModel: FriendsViewModel
    private val request: FriendRequest2

    constructor(viewModel: FriendsViewModel, request: FriendRequest2, kind: Int) : super() {
        this.kind = kind
        this.viewModel = viewModel
        this.request = request
    }

    override fun invoke() {
        when (kind) {
            0 -> viewModel.respondToFriendRequest(request.id, true, false)
            else -> viewModel.removeFriendRequest(request.id)
        }
    }
}
