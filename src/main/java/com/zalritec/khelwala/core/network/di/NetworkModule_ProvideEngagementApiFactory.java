package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import com.zalritec.khelwala.core.network.api.EngagementApi;

import g3.b_2;

import w4.O_2;

/**
 * Builds the API from whatever O_2 the retrofit provider supplies at the moment get() is called.
 */
public final class NetworkModule_ProvideEngagementApiFactory implements b_2 {
    private final h3.a_2 retrofitProvider;

    public NetworkModule_ProvideEngagementApiFactory(h3.a_2 provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public EngagementApi get() {
        // A ClassCastException here means the wrong provider was wired in.
        return provideEngagementApi((O_2) this.retrofitProvider.get());
    }

    public static NetworkModule_ProvideEngagementApiFactory create(h3.a_2 provider) {
        return new NetworkModule_ProvideEngagementApiFactory(provider);
    }

    public static EngagementApi provideEngagementApi(O_2 retrofit) {
        EngagementApi engagementApi = NetworkModule.INSTANCE.provideEngagementApi(retrofit);
        L_2.j(engagementApi);
        return engagementApi;
    }
}
