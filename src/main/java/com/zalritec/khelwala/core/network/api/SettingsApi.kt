package com.zalritec.khelwala.core.network.api

import retrofit2.http.GET

/**
 * Retrofit service interface for the app settings endpoints.
 */
interface SettingsApi {

    @GET("api/settings/app-config")
    suspend fun getAppConfig(): AppConfigResponse
}
