/*
 * Declares Retrofit suspend endpoints for friends, blocking, reporting, presence heartbeats, game
 * invites and user profiles. For calls typed with a response class or ApiResponse, Retrofit throws
 * on a non-2xx status. Calls typed Response<ResponseBody> hand back every status without throwing,
 * so their callers must check the status themselves and parse any body by hand. The interface
 * keeps no state, and each call is independent of the others.
 */
package com.zalritec.khelwala.core.network.api

import com.zalritec.khelwala.core.network.model.AcceptInviteResponseDto
import com.zalritec.khelwala.core.network.model.ApiResponse
import com.zalritec.khelwala.core.network.model.GameInviteDto
import com.zalritec.khelwala.core.network.model.UserDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Calls here return three kinds of type: per-call response classes, ApiResponse, and Response<ResponseBody>.
 * Callers must unwrap each kind differently.
 */
interface FriendsApi {

    /**
     * When called without arguments the Kotlin defaults apply, so the request carries page=1 and
     * limit=20.
     */
    @GET("api/friends")
    suspend fun getFriends(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): GetFriendsResponse

    @GET("api/friends/blocked")
    suspend fun getBlockedUsers(): BlockedUsersResponse

    @GET("api/friends/search")
    suspend fun searchUsers(@Query("query") query: String): SearchUsersResponse

    @GET("api/friends/notification-counts")
    suspend fun getNotificationCounts(): NotificationCountsResponse

    @POST("api/friends/presence/heartbeat")
    suspend fun sendPresenceHeartbeat(): ApiResponse<Unit>

    @POST("api/friends/report")
    suspend fun reportUser(@Body request: ReportUserBody): ApiResponse<ReportResultDto>

    /**
     * Request, accept, reject, remove, block and unblock all return Response<ResponseBody> rather than
     * ApiResponse.
     */
    @POST("api/friends/request")
    suspend fun sendFriendRequest(@Body request: SendFriendRequestBody): Response<ResponseBody>

    /**
     * A rejected or failed accept arrives as a normal Response, so callers tell the cases apart
     * with isSuccessful and errorBody() rather than with a caught exception.
     */
    @POST("api/friends/accept/{requestId}")
    suspend fun acceptFriendRequest(@Path("requestId") requestId: String): Response<ResponseBody>

    @POST("api/friends/reject/{requestId}")
    suspend fun rejectFriendRequest(@Path("requestId") requestId: String): Response<ResponseBody>

    @DELETE("api/friends/{friendId}")
    suspend fun removeFriend(@Path("friendId") friendId: String): Response<ResponseBody>

    @POST("api/friends/block/{userId}")
    suspend fun blockUser(@Path("userId") userId: String): Response<ResponseBody>

    /**
     * This uses the same path as blockUser, so only the HTTP method, DELETE instead of POST,
     * separates unblocking from blocking.
     */
    @DELETE("api/friends/block/{userId}")
    suspend fun unblockUser(@Path("userId") userId: String): Response<ResponseBody>

    @POST("api/friends/invite")
    suspend fun sendGameInvite(@Body request: SendGameInviteRequest): ApiResponse<GameInviteDto>

    @GET("api/friends/invites")
    suspend fun getGameInvites(): ApiResponse<List<GameInviteDto>>

    @POST("api/friends/invites/accept/{inviteId}")
    suspend fun acceptGameInvite(@Path("inviteId") inviteId: String): ApiResponse<AcceptInviteResponseDto>

    @POST("api/friends/invites/decline/{inviteId}")
    suspend fun declineGameInvite(@Path("inviteId") inviteId: String): ApiResponse<Unit>

    /**
     * This call and getUserProfile live under api/users rather than api/friends, but they still
     * resolve against the same base URL.
     */
    @GET("api/users/profile")
    suspend fun getMyProfile(): ApiResponse<UserDto>

    @GET("api/friends/requests")
    suspend fun getFriendRequests(): GetFriendRequestsResponse

    @GET("api/users/{userId}")
    suspend fun getUserProfile(@Path("userId") userId: String): ApiResponse<UserDto>
}
