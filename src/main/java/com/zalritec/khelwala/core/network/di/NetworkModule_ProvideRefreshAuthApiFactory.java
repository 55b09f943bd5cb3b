package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import com.zalritec.khelwala.core.network.api.AuthApi;

import g3.b_2;

import w4.O_2;

/**
 * Returns the same AuthApi type as the ProvideAuthApi factory; the two differ only in which
 * retrofit provider the caller wires in.
 */
public final class NetworkModule_ProvideRefreshAuthApiFactory implements b_2 {
    private final h3.a_2 retrofitProvider;

    public NetworkModule_ProvideRefreshAuthApiFactory(h3.a_2 provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public AuthApi get() {
        // The provider must yield O_2 or the cast throws.
        return provideRefreshAuthApi((O_2) this.retrofitProvider.get());
    }

    public static NetworkModule_ProvideRefreshAuthApiFactory create(h3.a_2 provider) {
        return new NetworkModule_ProvideRefreshAuthApiFactory(provider);
    }

    public static AuthApi provideRefreshAuthApi(O_2 retrofit) {
        AuthApi refreshAuthApi = NetworkModule.INSTANCE.provideRefreshAuthApi(retrofit);
        L_2.j(refreshAuthApi);
        return refreshAuthApi;
    }
}
