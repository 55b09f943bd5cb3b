package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import com.zalritec.khelwala.core.network.api.SettingsApi;

import g3.b_2;

import w4.O_2;

public final class NetworkModule_ProvideSettingsApiFactory implements b_2 {
    private final h3.a_2 retrofitProvider;

    /**
     * Each get() reads the retrofit provider and asks NetworkModule again, caching nothing.
     */
    public NetworkModule_ProvideSettingsApiFactory(h3.a_2 provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public SettingsApi get() {
        // The provider must yield O_2 or this cast throws.
        return provideSettingsApi((O_2) this.retrofitProvider.get());
    }

    public static NetworkModule_ProvideSettingsApiFactory create(h3.a_2 provider) {
        return new NetworkModule_ProvideSettingsApiFactory(provider);
    }

    public static SettingsApi provideSettingsApi(O_2 retrofit) {
        SettingsApi settingsApi = NetworkModule.INSTANCE.provideSettingsApi(retrofit);
        L_2.j(settingsApi);
        return settingsApi;
    }
}
