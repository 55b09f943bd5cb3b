/*
 * Dagger factory for a separate OkHttpClient built from only a logging interceptor through
 * NetworkModule.INSTANCE.provideRefreshOkHttpClient.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import javax.inject.Provider;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideRefreshOkHttpClientFactory implements Factory<OkHttpClient> {
    /**
     * Sole dependency; unlike the main client factory, no auth interceptor and no token refresh
     * authenticator are passed in.
     */
    private final Provider loggingInterceptorProvider;

    public NetworkModule_ProvideRefreshOkHttpClientFactory(Provider provider) {
        this.loggingInterceptorProvider = provider;
    }

    @Override
    public OkHttpClient get() {
        // A provider that yields anything other than HttpLoggingInterceptor fails this cast.
        return provideRefreshOkHttpClient((HttpLoggingInterceptor) this.loggingInterceptorProvider.get());
    }

    public static NetworkModule_ProvideRefreshOkHttpClientFactory create(Provider provider) {
        return new NetworkModule_ProvideRefreshOkHttpClientFactory(provider);
    }

    /**
     * Static path for callers already holding the interceptor; a null client from the module
     * throws instead of being returned.
     */
    public static OkHttpClient provideRefreshOkHttpClient(HttpLoggingInterceptor loggingInterceptor) {
        OkHttpClient refreshOkHttpClient = NetworkModule.INSTANCE.provideRefreshOkHttpClient(loggingInterceptor);
        Preconditions.checkNotNullFromProvides(refreshOkHttpClient);
        return refreshOkHttpClient;
    }
}
