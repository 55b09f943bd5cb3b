package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import com.zalritec.khelwala.core.network.api.AuthApi;

import g3.b_2;

import w4.O_2;

/**
 * Reads the retrofit provider again on each get(), then asks NetworkModule for the API.
 */
public final class NetworkModule_ProvideAuthApiFactory implements b_2 {
    private final h3.a_2 retrofitProvider;

    public NetworkModule_ProvideAuthApiFactory(h3.a_2 provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public AuthApi get() {
        // A provider that returns anything other than O_2 fails this cast.
        return provideAuthApi((O_2) this.retrofitProvider.get());
    }

    public static NetworkModule_ProvideAuthApiFactory create(h3.a_2 provider) {
        return new NetworkModule_ProvideAuthApiFactory(provider);
    }

    public static AuthApi provideAuthApi(O_2 retrofit) {
        AuthApi authApi = NetworkModule.INSTANCE.provideAuthApi(retrofit);
        L_2.j(authApi);
        return authApi;
    }
}
