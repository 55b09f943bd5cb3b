package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import com.zalritec.khelwala.core.network.api.HistoryApi;

import g3.b_2;

import w4.O_2;

/**
 * Each get() resolves the retrofit provider first, then passes its result to NetworkModule.
 */
public final class NetworkModule_ProvideHistoryApiFactory implements b_2 {
    private final h3.a_2 retrofitProvider;

    public NetworkModule_ProvideHistoryApiFactory(h3.a_2 provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public HistoryApi get() {
        // A provider that yields something other than O_2 fails here.
        return provideHistoryApi((O_2) this.retrofitProvider.get());
    }

    public static NetworkModule_ProvideHistoryApiFactory create(h3.a_2 provider) {
        return new NetworkModule_ProvideHistoryApiFactory(provider);
    }

    public static HistoryApi provideHistoryApi(O_2 retrofit) {
        HistoryApi historyApi = NetworkModule.INSTANCE.provideHistoryApi(retrofit);
        L_2.j(historyApi);
        return historyApi;
    }
}
