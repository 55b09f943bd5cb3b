/*
 * Retrofit suspending calls for notifications: one GET lists active ones, and two POSTs record
 * reads and clicks, each returning a success flag with an optional message.
 */
package com.zalritec.khelwala.core.network.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface NotificationApi {

    /**
     * Called without arguments, it queries the logged_in audience and leaves out the null userId.
     */
    @GET("api/notifications/active")
    suspend fun getActiveNotifications(
        @Query("audience") audience: String = "logged_in",
        @Query("userId") userId: String? = null
    ): GetActiveNotificationsResponse

    @POST("api/notifications/read")
    suspend fun markAsRead(
        @Body request: MarkNotificationReadRequest
    ): NotificationActionResponse

    @POST("api/notifications/click")
    suspend fun recordClick(
        @Body request: RecordNotificationClickRequest
    ): NotificationActionResponse
}
