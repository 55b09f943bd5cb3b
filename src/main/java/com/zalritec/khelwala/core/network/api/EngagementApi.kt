/*
 * Declares Retrofit suspend endpoints for engagement features: loading engagement state in a
 * requested language, claiming milestone, challenge and starter-quest rewards, uploading results
 * played offline, and listing, inviting, accepting and removing buddies. Every call returns its
 * payload wrapped in ApiResponse, so callers unwrap one envelope type throughout. The interface
 * holds no state and needs no call order, and Retrofit resolves each relative path against its
 * configured base URL.
 */
package com.zalritec.khelwala.core.network.api

import com.zalritec.khelwala.core.network.model.ApiResponse
import com.zalritec.khelwala.core.network.model.BuddyDto
import com.zalritec.khelwala.core.network.model.BuddyInviteRequest
import com.zalritec.khelwala.core.network.model.EngagementClaimDto
import com.zalritec.khelwala.core.network.model.EngagementDto
import com.zalritec.khelwala.core.network.model.OfflineResultsRequest
import com.zalritec.khelwala.core.network.model.OfflineResultsSyncDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface EngagementApi {

    @GET("api/history/engagement")
    suspend fun getEngagement(@Query("lang") lang: String): ApiResponse<EngagementDto>

    /**
     * The days value goes into the URL path, so a milestone is chosen by its day count as an Int
     * rather than by an id string.
     */
    @POST("api/history/engagement/milestones/{days}/claim")
    suspend fun claimMilestone(@Path("days") days: Int): ApiResponse<EngagementClaimDto>

    @POST("api/history/engagement/challenges/{id}/claim")
    suspend fun claimChallenge(@Path("id") id: String): ApiResponse<EngagementClaimDto>

    @POST("api/history/engagement/starter-quest/claim")
    suspend fun claimStarterQuest(): ApiResponse<EngagementClaimDto>

    @POST("api/history/engagement/offline-results")
    suspend fun syncOfflineResults(@Body body: OfflineResultsRequest): ApiResponse<OfflineResultsSyncDto>

    @GET("api/history/engagement/buddies")
    suspend fun getBuddies(): ApiResponse<List<BuddyDto>>

    @POST("api/history/engagement/buddies/invite")
    suspend fun inviteBuddy(@Body body: BuddyInviteRequest): ApiResponse<BuddyDto>

    @POST("api/history/engagement/buddies/{id}/accept")
    suspend fun acceptBuddy(@Path("id") id: String): ApiResponse<BuddyDto>

    @DELETE("api/history/engagement/buddies/{id}")
    suspend fun removeBuddy(@Path("id") id: String): ApiResponse<Unit>
}
