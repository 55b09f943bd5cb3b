package app.notification

import app.auth2.PreferencesStore
import com.zalritec.khelwala.core.network.api.AuthApi
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * What the push code reaches through the application's component: the auth API that registers the
 * device token and the preferences that gate it.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
internal interface PushEntryPoint {
    fun authApi(): AuthApi

    fun preferencesStore(): PreferencesStore
}
