package com.zalritec.khelwala.domain.repository

import app.bot.Result
import com.zalritec.khelwala.core.model.Friend
import com.zalritec.khelwala.core.model.FriendRequest
import com.zalritec.khelwala.core.model.GameInvite
import com.zalritec.khelwala.core.model.User
import kotlinx.coroutines.flow.Flow

/** Social operations: friends, requests, game invites, blocking and reporting. */
interface FriendsRepository {
    /**
     * Observable lists; the get calls below give a one-off Result instead.
     */
    val friends: Flow<List<Friend>>
    val friendRequests: Flow<List<FriendRequest>>
    val gameInvites: Flow<List<GameInvite>>

    suspend fun getFriends(): Result<List<Friend>>
    suspend fun getFriendRequests(): Result<List<FriendRequest>>
    suspend fun getGameInvites(): Result<List<GameInvite>>

    suspend fun searchUsers(query: String): Result<List<UserSearchResult>>

    /**
     * Request, accept and reject report ALREADY_DONE apart from DONE, so a repeated action need
     * not surface as a failure.
     */
    suspend fun sendFriendRequest(userId: String): Result<FriendActionOutcome>
    suspend fun acceptFriendRequest(requestId: String): Result<FriendActionOutcome>
    suspend fun rejectFriendRequest(requestId: String): Result<FriendActionOutcome>
    suspend fun removeFriend(friendId: String): Result<Unit>

    /**
     * Invites a friend into roomId; password is only needed for a locked room.
     */
    suspend fun sendGameInvite(
        friendId: String,
        gameType: String,
        roomId: String,
        password: String? = null
    ): Result<GameInvite>

    suspend fun acceptGameInvite(inviteId: String): Result<GameInvite>
    suspend fun declineGameInvite(inviteId: String): Result<Unit>

    // --- Block & report ---
    suspend fun getBlockedUsers(): Result<List<BlockedPlayer>>
    suspend fun blockUser(userId: String): Result<Unit>
    suspend fun unblockUser(userId: String): Result<Unit>
    /**
     * note and roomId are optional context; roomId ties the report to a room.
     */
    suspend fun reportUser(
        userId: String,
        reason: String,
        note: String? = null,
        roomId: String? = null
    ): Result<Unit>

    suspend fun getUserProfile(userId: String): Result<User>
}
