package com.zalritec.khelwala.core.network.di

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.zalritec.khelwala.core.network.api.AuthApi
import com.zalritec.khelwala.core.network.api.EngagementApi
import com.zalritec.khelwala.core.network.api.FriendsApi
import com.zalritec.khelwala.core.network.api.GameApi
import com.zalritec.khelwala.core.network.api.HistoryApi
import com.zalritec.khelwala.core.network.api.LeaderboardApi
import com.zalritec.khelwala.core.network.api.NotificationApi
import com.zalritec.khelwala.core.network.api.SettingsApi
import com.zalritec.khelwala.core.network.interceptor.AuthInterceptor
import com.zalritec.khelwala.core.network.interceptor.TokenRefreshAuthenticator
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The app's HTTP stack: one Retrofit on the main client (auth interceptor and token authenticator)
 * and one on the refresh client (logging only), so that refresh calls never pass through the auth
 * interceptor themselves.
 */
object NetworkModule {

    /**
     * The one host setting: the API base URL. The websocket URL and every other placeholder host
     * (`*.example`) are derived from it. Read from the system property `khelwala.baseUrl`; tests
     * and the start point it at the local stand-in server.
     */
    @JvmStatic
    var baseUrl: String = (System.getProperty("khelwala.baseUrl") ?: "https://api.gameserver.example/").let { if (it.endsWith("/")) it else "$it/" }
        set(value) {
            field = if (value.endsWith("/")) value else "$value/"
        }

    /** The websocket base (same host as [baseUrl], ws/wss scheme, no trailing slash). */
    @JvmStatic
    val webSocketUrl: String
        get() = baseUrl.trimEnd('/').replaceFirst("https://", "wss://").replaceFirst("http://", "ws://")

    /**
     * Moves a URL on a placeholder host (`*.example`) to the host of [baseUrl], keeping its path and
     * query; other URLs are returned unchanged. ws/wss schemes follow the base's security.
     */
    @JvmStatic
    fun hostUrl(url: String): String {
        val scheme = url.substringBefore("://", "")
        val rest = url.substringAfter("://", url)
        val host = rest.substringBefore('/').substringBefore('?').substringBefore(':')
        if (scheme.isEmpty() || !host.endsWith(".example")) return url
        val base = baseUrl.toHttpUrl()
        val tail = rest.substring(rest.substringBefore('/').substringBefore('?').length)
        val secure = base.isHttps
        val newScheme = when (scheme) {
            "ws", "wss" -> if (secure) "wss" else "ws"
            else -> base.scheme
        }
        val defaultPort = if (secure) 443 else 80
        val authority = if (base.port == defaultPort) base.host else "${base.host}:${base.port}"
        return "$newScheme://$authority$tail"
    }

    /** Rewrites requests to placeholder hosts (HistoryApi's absolute URL) onto [baseUrl]. */
    @JvmStatic
    fun interceptChain(chain: RealInterceptorChain): Response {
        val request = chain.request()
        val url = request.url
        if (!url.host.endsWith(".example")) return chain.proceed(request)
        return chain.proceed(request.newBuilder().url(hostUrl(url.toString())).build())
    }

    fun provideMoshi(): Moshi = Moshi.Builder().add(Unit::class.java, UnitJsonAdapter).add(KotlinJsonAdapterFactory()).build()

    /** `ApiResponse<Unit>`'s data: whatever the server sends is skipped. Moshi has no adapter for Kotlin objects. */
    private object UnitJsonAdapter : JsonAdapter<Unit>() {
        override fun fromJson(reader: JsonReader): Unit = reader.skipValue()
        override fun toJson(writer: JsonWriter, value: Unit?) {
            writer.nullValue()
        }
    }

    fun provideLoggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }

    fun provideOkHttpClient(
        context: Context,
        loggingInterceptor: HttpLoggingInterceptor,
        authInterceptor: AuthInterceptor,
        tokenRefreshAuthenticator: TokenRefreshAuthenticator
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(ModuleInterceptor())
        .addInterceptor(authInterceptor)
        .addInterceptor(loggingInterceptor)
        .authenticator(tokenRefreshAuthenticator)
        .build()

    @RefreshClient
    fun provideRefreshOkHttpClient(loggingInterceptor: HttpLoggingInterceptor): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .build()

    fun provideRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    @RefreshClient
    fun provideRefreshRetrofit(@RefreshClient okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        provideRetrofit(okHttpClient, moshi)

    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @RefreshClient
    fun provideRefreshAuthApi(@RefreshClient retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    fun provideSettingsApi(retrofit: Retrofit): SettingsApi = retrofit.create(SettingsApi::class.java)

    fun provideEngagementApi(retrofit: Retrofit): EngagementApi = retrofit.create(EngagementApi::class.java)

    fun provideFriendsApi(retrofit: Retrofit): FriendsApi = retrofit.create(FriendsApi::class.java)

    fun provideGameApi(retrofit: Retrofit): GameApi = retrofit.create(GameApi::class.java)

    fun provideHistoryApi(retrofit: Retrofit): HistoryApi = retrofit.create(HistoryApi::class.java)

    fun provideLeaderboardApi(retrofit: Retrofit): LeaderboardApi = retrofit.create(LeaderboardApi::class.java)

    fun provideNotificationApi(retrofit: Retrofit): NotificationApi = retrofit.create(NotificationApi::class.java)
}
