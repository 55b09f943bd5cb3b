package com.zalritec.khelwala.core.network.di

import javax.inject.Qualifier

/** Marks the OkHttp client, Retrofit and AuthApi that carry token refresh calls (no auth interceptor). */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class RefreshClient
