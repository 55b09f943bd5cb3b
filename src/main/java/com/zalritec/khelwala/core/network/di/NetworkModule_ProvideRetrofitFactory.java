/*
 * Dagger factory that builds a Retrofit from an OkHttpClient and a Moshi through
 * NetworkModule.INSTANCE.provideRetrofit.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import com.squareup.moshi.Moshi;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
    private final Provider moshiProvider;
    private final Provider okHttpClientProvider;

    /**
     * The first argument is the OkHttpClient provider and the second is the Moshi provider,
     * matching create() and the argument order in get().
     */
    public NetworkModule_ProvideRetrofitFactory(Provider provider, Provider moshiProvider) {
        this.okHttpClientProvider = provider;
        this.moshiProvider = moshiProvider;
    }

    @Override
    public Retrofit get() {
        // Both providers are called, and the module invoked, on every get(); this factory keeps no
        // result between calls.
        return provideRetrofit((OkHttpClient) this.okHttpClientProvider.get(), (Moshi) this.moshiProvider.get());
    }

    public static NetworkModule_ProvideRetrofitFactory create(Provider provider, Provider moshiProvider) {
        return new NetworkModule_ProvideRetrofitFactory(provider, moshiProvider);
    }

    /**
     * A null Retrofit from the module throws NullPointerException here instead of being handed to
     * the API factories.
     */
    public static Retrofit provideRetrofit(OkHttpClient okHttpClient, Moshi moshi) {
        Retrofit retrofit = NetworkModule.INSTANCE.provideRetrofit(okHttpClient, moshi);
        Preconditions.checkNotNullFromProvides(retrofit);
        return retrofit;
    }
}
