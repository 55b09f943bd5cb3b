/*
 * Dagger factory that builds an AuthApi from a Retrofit through
 * NetworkModule.INSTANCE.provideAuthApi.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import com.zalritec.khelwala.core.network.api.AuthApi;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAuthApiFactory implements Factory<AuthApi> {
    /**
     * Untyped Provider that is queried again on each get(); whether the same Retrofit comes back
     * depends on that provider's scoping.
     */
    private final Provider retrofitProvider;

    public NetworkModule_ProvideAuthApiFactory(Provider provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public AuthApi get() {
        // A provider that returns anything other than Retrofit fails this cast.
        return provideAuthApi((Retrofit) this.retrofitProvider.get());
    }

    public static NetworkModule_ProvideAuthApiFactory create(Provider provider) {
        return new NetworkModule_ProvideAuthApiFactory(provider);
    }

    /**
     * Static entry for callers that already hold a Retrofit; checkNotNullFromProvides throws if
     * the module returns null, so callers never see null.
     */
    public static AuthApi provideAuthApi(Retrofit retrofit) {
        AuthApi authApi = NetworkModule.INSTANCE.provideAuthApi(retrofit);
        Preconditions.checkNotNullFromProvides(authApi);
        return authApi;
    }
}
