package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import com.zalritec.khelwala.core.network.api.GameApi;

import g3.b_2;

import w4.O_2;

/**
 * Holds no GameApi; each get() reads the retrofit provider and asks NetworkModule again.
 */
public final class NetworkModule_ProvideGameApiFactory implements b_2 {
    private final h3.a_2 retrofitProvider;

    public NetworkModule_ProvideGameApiFactory(h3.a_2 provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public GameApi get() {
        // The provider must yield O_2 or this cast throws.
        return provideGameApi((O_2) this.retrofitProvider.get());
    }

    public static NetworkModule_ProvideGameApiFactory create(h3.a_2 provider) {
        return new NetworkModule_ProvideGameApiFactory(provider);
    }

    public static GameApi provideGameApi(O_2 retrofit) {
        GameApi gameApi = NetworkModule.INSTANCE.provideGameApi(retrofit);
        L_2.j(gameApi);
        return gameApi;
    }
}
