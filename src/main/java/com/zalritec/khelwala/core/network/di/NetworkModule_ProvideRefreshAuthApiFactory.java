/*
 * Dagger factory that builds a second AuthApi through NetworkModule.INSTANCE.provideRefreshAuthApi
 * rather than provideAuthApi.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import com.zalritec.khelwala.core.network.api.AuthApi;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRefreshAuthApiFactory implements Factory<AuthApi> {
    /**
     * Queried on each get(); which Retrofit it returns, and so which client the API uses, is fixed
     * by the provider handed to create().
     */
    private final Provider retrofitProvider;

    public NetworkModule_ProvideRefreshAuthApiFactory(Provider provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public AuthApi get() {
        // The provider must yield Retrofit or the cast throws.
        return provideRefreshAuthApi((Retrofit) this.retrofitProvider.get());
    }

    public static NetworkModule_ProvideRefreshAuthApiFactory create(Provider provider) {
        return new NetworkModule_ProvideRefreshAuthApiFactory(provider);
    }

    /**
     * A null from the module throws here, so neither get() nor direct callers see a null AuthApi.
     */
    public static AuthApi provideRefreshAuthApi(Retrofit retrofit) {
        AuthApi refreshAuthApi = NetworkModule.INSTANCE.provideRefreshAuthApi(retrofit);
        Preconditions.checkNotNullFromProvides(refreshAuthApi);
        return refreshAuthApi;
    }
}
