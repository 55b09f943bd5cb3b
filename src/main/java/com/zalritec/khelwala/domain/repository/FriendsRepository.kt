package com.zalritec.khelwala.domain.repository

import app.bot.Result
import com.zalritec.khelwala.core.model.Friend
import com.zalritec.khelwala.core.model.FriendRequest
import com.zalritec.khelwala.core.model.GameInvite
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

    suspend fun searchUsers(query: String): Result<List<Friend>>
    suspend fun sendFriendRequest(userId: String): Result<Unit>
    suspend fun acceptFriendRequest(requestId: String): Result<Unit>
    suspend fun rejectFriendRequest(requestId: String): Result<Unit>
    suspend fun removeFriend(friendId: String): Result<Unit>

    /**
     * gameMode and message are optional; roomId names the room the friend is invited into.
     */
    suspend fun sendGameInvite(
        friendId: String,
        roomId: String,
        gameMode: String? = null,
        message: String? = null
    ): Result<Unit>

    suspend fun acceptGameInvite(inviteId: String): Result<Unit>
    suspend fun declineGameInvite(inviteId: String): Result<Unit>

    // --- Block & report ---
    suspend fun getBlockedUsers(): Result<List<Friend>>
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

    suspend fun getUserProfile(userId: String): Result<Friend>
}
