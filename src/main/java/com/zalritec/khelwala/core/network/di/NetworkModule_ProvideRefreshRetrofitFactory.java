/*
 * Dagger factory that builds a Retrofit from an OkHttpClient and a Moshi through
 * NetworkModule.INSTANCE.provideRefreshRetrofit.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import com.squareup.moshi.Moshi;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRefreshRetrofitFactory implements Factory<Retrofit> {
    /**
     * Declared before okHttpClientProvider but passed second to the constructor; callers must
     * follow the constructor order.
     */
    private final Provider moshiProvider;
    private final Provider okHttpClientProvider;

    public NetworkModule_ProvideRefreshRetrofitFactory(Provider provider, Provider moshiProvider) {
        this.okHttpClientProvider = provider;
        this.moshiProvider = moshiProvider;
    }

    @Override
    public Retrofit get() {
        // The client comes from whichever provider was passed first; this factory cannot tell a
        // refresh client from any other OkHttpClient.
        return provideRefreshRetrofit((OkHttpClient) this.okHttpClientProvider.get(), (Moshi) this.moshiProvider.get());
    }

    public static NetworkModule_ProvideRefreshRetrofitFactory create(Provider provider, Provider moshiProvider) {
        return new NetworkModule_ProvideRefreshRetrofitFactory(provider, moshiProvider);
    }

    /**
     * A null Retrofit from the module throws rather than being returned.
     */
    public static Retrofit provideRefreshRetrofit(OkHttpClient okHttpClient, Moshi moshi) {
        Retrofit refreshRetrofit = NetworkModule.INSTANCE.provideRefreshRetrofit(okHttpClient, moshi);
        Preconditions.checkNotNullFromProvides(refreshRetrofit);
        return refreshRetrofit;
    }
}
