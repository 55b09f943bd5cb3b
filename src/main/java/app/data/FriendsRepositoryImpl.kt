/*
 * Backs the friends, friend requests and game invites features with calls to FriendsApi, turning
 * each response into a Result and keeping three in-memory lists that observers read as flows.
 * Loaders such as getFriends write a list into its state flow only when the server reports
 * success, so a failed load leaves the last good list in place. Friendship actions go through
 * runFriendAction, which reads the HTTP status and error body, maps known "already in that state"
 * replies to ALREADY_DONE and throws for everything else. Each public method catches that throw
 * and returns an ErrorResult. After accepting, rejecting, removing or blocking, the cached lists
 * are trimmed at once, then reloaded from the server, except after blocking.
 */
package app.data

import app.bot.ErrorResult
import app.data.ErrorPatterns.ERROR_MESSAGE_PATTERN
import app.bot.Result
import app.bot.SuccessResult
import com.zalritec.khelwala.core.model.Friend
import com.zalritec.khelwala.core.model.FriendRequest
import com.zalritec.khelwala.core.model.GameInvite
import com.zalritec.khelwala.core.model.InviteStatus
import com.zalritec.khelwala.core.model.User
import com.zalritec.khelwala.core.network.api.FriendsApi
import com.zalritec.khelwala.core.network.api.ReportUserBody
import com.zalritec.khelwala.core.network.api.SendFriendRequestBody
import com.zalritec.khelwala.core.network.api.SendGameInviteRequest
import com.zalritec.khelwala.core.network.model.AcceptInviteResponseDto
import com.zalritec.khelwala.core.network.model.GameInviteDto
import com.zalritec.khelwala.core.network.model.UserDto
import com.zalritec.khelwala.domain.repository.AlreadyReportedException
import com.zalritec.khelwala.domain.repository.BlockedPlayer
import com.zalritec.khelwala.domain.repository.FriendActionOutcome
import com.zalritec.khelwala.domain.repository.FriendsRepository
import com.zalritec.khelwala.domain.repository.UserSearchResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import java.net.HttpURLConnection

class FriendsRepositoryImpl(internal val api: FriendsApi) : FriendsRepository {

    /**
     * Starts empty and is replaced only by a successful getFriends load or by the local filters in
     * removeFriend and blockUser; collectors get the read-only view below.
     */
    private val _friends = MutableStateFlow<List<Friend>>(emptyList())
    override val friends: Flow<List<Friend>> = _friends.asStateFlow()

    /**
     * Written by getFriendRequests on success and trimmed by acceptFriendRequest and
     * rejectFriendRequest before they reload it.
     */
    private val _friendRequests = MutableStateFlow<List<FriendRequest>>(emptyList())
    override val friendRequests: Flow<List<FriendRequest>> = _friendRequests.asStateFlow()

    /**
     * Only getGameInvites writes this. Sending, accepting or declining an invite leaves it
     * unchanged until the next load.
     */
    private val _gameInvites = MutableStateFlow<List<GameInvite>>(emptyList())
    override val gameInvites: Flow<List<GameInvite>> = _gameInvites.asStateFlow()

    override suspend fun getFriends(): Result<List<Friend>> {
        return try {
            val response = api.getFriends()
            // When the body says success is false, the caller gets an empty list wrapped in
            // SuccessResult, not an error, and the cached flow keeps its previous value.
            val friends = if (response.success) {
                response.friends.map { it.toDomain() }.also { _friends.value = it }
            } else {
                emptyList()
            }
            SuccessResult(friends)
        } catch (e: Throwable) {
            // Cancellation must propagate so the coroutine really stops; every other throwable,
            // including failures thrown on purpose above, becomes an ErrorResult carrying its
            // message.
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    /**
     * Runs a raw friendship action and returns whether it actually succeeded.
     *
     * Only the HTTP status tells success from failure here, so the raw response is inspected
     * instead of the JSON body.
     *
     * A 400/404/409 whose message means "the world is already in the desired state" returns
     * [FriendActionOutcome.ALREADY_DONE] instead of throwing. Anything else is a genuine
     * failure and throws, preferring the backend's readable `error` over the fallback.
     */
    private suspend fun runFriendAction(
        action: AlreadyDoneAction,
        failureFallback: String,
        call: suspend () -> Response<ResponseBody>,
    ): FriendActionOutcome {
        val response = call()
        // Because the API returns a Response here, a 4xx or 5xx arrives as a normal value rather
        // than an HttpException, so the status is read from the raw response.
        val http = response.raw()
        val errorMessage = if (http.isSuccessful) {
            // The success body is never read, only closed, so the underlying connection is
            // released.
            response.body()?.close()
            null
        } else {
            // use closes the error body after it is read into a string. The string is then
            // searched for the backend's message.
            response.errorBody()?.use { it.string() }
        }

        // Takes the second capture group of ERROR_MESSAGE_PATTERN as the readable message; it
        // stays null when there is no error body or no match.
        val message = errorMessage?.let { ERROR_MESSAGE_PATTERN.find(it)?.groupValues?.get(2) }
        val code = http.code
        // Re-sending an already performed action is idempotent and counts as a success, but only
        // for the phrasings each action can legitimately return, not for any 400/404/409.
        val alreadyDone = when (code) {
            in 200..299 -> FriendActionOutcome.DONE
            // These three codes are the only ones checked for an "already done" phrasing. Any
            // other non-2xx code, such as a 500, falls to the else branch and throws.
            HttpURLConnection.HTTP_BAD_REQUEST,
            HttpURLConnection.HTTP_NOT_FOUND,
            HttpURLConnection.HTTP_CONFLICT,
            -> when (action) {
                // Needs an exact match after trimming and lowercasing. For example, a 409 with
                // "Request already pending " gives ALREADY_DONE, while "You are already friends"
                // does not and throws.
                AlreadyDoneAction.SEND -> when (message?.trim()?.lowercase()) {
                    "request already pending", "already friends" -> FriendActionOutcome.ALREADY_DONE
                    else -> null
                }
                AlreadyDoneAction.RESPOND -> {
                    val normalized = message?.trim()?.lowercase()
                    // Unlike SEND, this uses a substring test for "already friends", so "You are
                    // already friends" counts here. An exact "request not found" also counts,
                    // since the request has already been handled.
                    if (normalized == "request not found" || normalized?.contains("already friends") == true) {
                        FriendActionOutcome.ALREADY_DONE
                    } else {
                        null
                    }
                }
                // A reply of "Already friends" during a REMOVE is not in this list, so it throws
                // with that message.
                AlreadyDoneAction.REMOVE -> when (message?.trim()?.lowercase()) {
                    "friendship not found", "not friends with this user" -> FriendActionOutcome.ALREADY_DONE
                    else -> null
                }
                // Blocking someone already blocked is the same desired end state.
                AlreadyDoneAction.BLOCK ->
                    if (message?.trim()?.lowercase()?.contains("already blocked") == true) {
                        FriendActionOutcome.ALREADY_DONE
                    } else {
                        null
                    }
                // Unblocking someone who isn't blocked is the same desired end state.
                AlreadyDoneAction.UNBLOCK -> when (message?.trim()?.lowercase()) {
                    "user is not blocked" -> FriendActionOutcome.ALREADY_DONE
                    else -> null
                }
            }
            else -> null
        }
        // A non-null outcome is either DONE for 2xx or ALREADY_DONE for a recognised phrasing.
        // Both return normally, so callers treat them as success.
        alreadyDone?.let { return it }
        // The backend message wins over the fallback. For example, a 404 with no parsable body
        // throws the fallback text passed by the caller.
        throw Exception(message ?: failureFallback)
    }

    override suspend fun acceptFriendRequest(requestId: String): Result<FriendActionOutcome> {
        return try {
            val outcome = runFriendAction(AlreadyDoneAction.RESPOND, "Failed to accept friend request") {
                api.acceptFriendRequest(requestId)
            }
            // Drops the request locally first, so the list updates even if the reload that follows
            // fails.
            _friendRequests.value = _friendRequests.value.filter { it.id != requestId }
            // Both reload results are ignored. Because they return ErrorResult instead of
            // throwing, a failed reload still leaves this call successful.
            getFriends()
            getFriendRequests()
            SuccessResult(outcome)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun rejectFriendRequest(requestId: String): Result<FriendActionOutcome> {
        return try {
            val outcome = runFriendAction(AlreadyDoneAction.RESPOND, "Failed to reject friend request") {
                api.rejectFriendRequest(requestId)
            }
            // Same local removal as accepting. Only requests are reloaded, since rejecting does
            // not change the friends list.
            _friendRequests.value = _friendRequests.value.filter { it.id != requestId }
            getFriendRequests()
            SuccessResult(outcome)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun removeFriend(friendId: String): Result<Unit> {
        return try {
            runFriendAction(AlreadyDoneAction.REMOVE, "Failed to remove friend") {
                api.removeFriend(friendId)
            }
            // The cached entry may be keyed by its friendship row id or by its user id, so drop both.
            _friends.value = _friends.value.filter { it.id != friendId && it.user.id != friendId }
            getFriends()
            SuccessResult(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun sendFriendRequest(userId: String): Result<FriendActionOutcome> {
        return try {
            // Nothing is cached for outgoing requests, so the outcome is only passed back to the
            // caller.
            val outcome = runFriendAction(AlreadyDoneAction.SEND, "Failed to send friend request") {
                api.sendFriendRequest(SendFriendRequestBody(userId))
            }
            SuccessResult(outcome)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun blockUser(userId: String): Result<Unit> {
        return try {
            runFriendAction(AlreadyDoneAction.BLOCK, "Failed to block user") {
                api.blockUser(userId)
            }
            // Removes the blocked user from friends by either id, like removeFriend, but without a
            // reload from the server.
            _friends.value = _friends.value.filter { it.id != userId && it.user.id != userId }
            SuccessResult(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun unblockUser(userId: String): Result<Unit> {
        return try {
            // The friends cache is left alone; an unblocked user does not become a friend again.
            runFriendAction(AlreadyDoneAction.UNBLOCK, "Failed to unblock user") {
                api.unblockUser(userId)
            }
            SuccessResult(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun getBlockedUsers(): Result<List<BlockedPlayer>> {
        return try {
            val response = api.getBlockedUsers()
            // Unlike the other loaders, a body with success false here becomes an ErrorResult
            // carrying the server message.
            if (!response.success) throw Exception(response.message ?: "Failed to load blocked users")
            val blocked = response.users.map {
                // A null or blank display name falls back to "Player". For example, "  " becomes
                // "Player", while "Ana" is kept as it is.
                BlockedPlayer(id = it.id, displayName = it.displayName?.takeIf(String::isNotBlank) ?: "Player", avatar = it.avatar)
            }
            SuccessResult(blocked)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun reportUser(userId: String, reason: String, note: String?, roomId: String?): Result<Unit> {
        return try {
            // The note is trimmed, then cut to 500 characters. Whitespace-only text becomes null.
            // For example, "   " gives null, and a 600-character text keeps its first 500.
            val safeNote = note?.trim()?.take(500)?.takeIf(String::isNotBlank)
            val response = try {
                api.reportUser(ReportUserBody(reportedUserId = userId, reason = reason, note = safeNote, roomId = roomId))
            } catch (httpException: HttpException) {
                val errorJson = httpException.response()?.errorBody()?.string()
                // Reads the value of the first "error" or "message" field. Because the pattern
                // stops at the first quote, a message containing escaped quotes comes back cut
                // short.
                val errorMessage = errorJson?.let { Regex("\"(error|message)\"\\s*:\\s*\"([^\"]+)\"").find(it)?.groupValues?.getOrNull(2) }
                // The outer catch wraps this in an ErrorResult with the exception as its cause, so
                // callers can detect a duplicate report by its type.
                if (errorMessage == "Already reported") {
                    throw AlreadyReportedException()
                }
                throw Exception(errorMessage ?: "Failed to send report")
            }
            if (!response.success) throw Exception(response.message ?: "Failed to send report")
            SuccessResult(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun getFriendRequests(): Result<List<FriendRequest>> {
        return try {
            val response = api.getFriendRequests()
            val requests = if (response.success) {
                response.requests.map { it.toDomain() }.also { _friendRequests.value = it }
            } else {
                emptyList()
            }
            SuccessResult(requests)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun getGameInvites(): Result<List<GameInvite>> {
        return try {
            val response = api.getGameInvites()
            // A null data payload or success false both give an empty list, and the cached invites
            // stay as they were.
            val data = response.data as List<GameInviteDto>?
            val inviteDtos = if (response.success && data != null) {
                data.map { it.toDomain() }.also { _gameInvites.value = it }
            } else {
                emptyList()
            }
            SuccessResult(inviteDtos)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun sendGameInvite(friendId: String, gameType: String, roomId: String, password: String?): Result<GameInvite> {
        return try {
            // The first two arguments are positional; room id and password are named.
            val response = api.sendGameInvite(SendGameInviteRequest(
                friendId,
                gameType,
                roomId = roomId,
                password = password
            ))
            if (response.success && response.data != null) {
                // Returns the invite the server created, mapped to the domain model, without
                // adding it to the cached invites.
                SuccessResult((response.data as GameInviteDto).toDomain())
            } else {
                throw Exception(response.message ?: "Failed to send game invite")
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun acceptGameInvite(inviteId: String): Result<GameInvite> {
        return try {
            val response = api.acceptGameInvite(inviteId)
            if (response.success && response.data != null) {
                // Only the room id is read from the accept response. The invite id is the one
                // passed in and the status is set to ACCEPTED here.
                val data = response.data as AcceptInviteResponseDto
                val invite = GameInvite(
                    id = inviteId,
                    fromUser = User(
                        id = "",
                        phone = "",
                        name = ""
                    ),
                    toUserId = "",
                    gameType = "",
                    roomId = data.roomId,
                    status = InviteStatus.ACCEPTED,
                    expiresAt = 0L,
                    createdAt = 0L
                )
                SuccessResult(invite)
            } else {
                throw Exception(response.message ?: "Failed to accept game invite")
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun declineGameInvite(inviteId: String): Result<Unit> {
        return try {
            val response = api.declineGameInvite(inviteId)
            // Only the success flag is checked. Any payload in the response is not read.
            if (response.success) {
                SuccessResult(Unit)
            } else {
                throw Exception(response.message ?: "Failed to decline game invite")
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun searchUsers(query: String): Result<List<UserSearchResult>> {
        return try {
            val response = api.searchUsers(query)
            val users = if (response.success) {
                // Results are not cached. Each user keeps the friendship status the server
                // reported for it.
                response.users.map { UserSearchResult(it.toUser(), it.friendshipStatus) }
            } else {
                emptyList()
            }
            SuccessResult(users)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun getUserProfile(userId: String): Result<User> {
        return try {
            val response = api.getUserProfile(userId)
            // A success flag with a null payload is treated like a failure and throws, so the
            // result never holds a missing user.
            if (response.success && response.data != null) {
                val user = (response.data as UserDto).toUser()
                SuccessResult(user)
            } else {
                throw Exception(response.message ?: "Failed to get user profile")
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }
}
