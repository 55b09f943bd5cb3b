/*
 * Dagger factory that produces an EngagementApi by handing a Retrofit to
 * NetworkModule.INSTANCE.provideEngagementApi.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import com.zalritec.khelwala.core.network.api.EngagementApi;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Builds the API from whatever Retrofit the retrofit provider supplies at the moment get() is called.
 */
public final class NetworkModule_ProvideEngagementApiFactory implements Factory<EngagementApi> {
    private final Provider retrofitProvider;

    public NetworkModule_ProvideEngagementApiFactory(Provider provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public EngagementApi get() {
        // The provider must yield a Retrofit; anything else throws ClassCastException before the
        // module runs.
        return provideEngagementApi((Retrofit) this.retrofitProvider.get());
    }

    /**
     * Each create() returns a new factory bound to the given provider, and nothing is cached here.
     */
    public static NetworkModule_ProvideEngagementApiFactory create(Provider provider) {
        return new NetworkModule_ProvideEngagementApiFactory(provider);
    }

    public static EngagementApi provideEngagementApi(Retrofit retrofit) {
        EngagementApi engagementApi = NetworkModule.INSTANCE.provideEngagementApi(retrofit);
        // Throws NullPointerException if the module returned null, so get() never yields null.
        Preconditions.checkNotNullFromProvides(engagementApi);
        return engagementApi;
    }
}
