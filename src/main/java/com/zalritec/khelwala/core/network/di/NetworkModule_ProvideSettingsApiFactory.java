/*
 * Dagger factory that produces a SettingsApi by passing a Retrofit to
 * NetworkModule.INSTANCE.provideSettingsApi.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import com.zalritec.khelwala.core.network.api.SettingsApi;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideSettingsApiFactory implements Factory<SettingsApi> {
    /**
     * Called on every get() with no caching here, so reuse of the Retrofit depends on how the
     * provider is scoped.
     */
    private final Provider retrofitProvider;

    public NetworkModule_ProvideSettingsApiFactory(Provider provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public SettingsApi get() {
        // The provider must yield Retrofit or this cast throws.
        return provideSettingsApi((Retrofit) this.retrofitProvider.get());
    }

    /**
     * Returns a new factory per call, bound to the given provider.
     */
    public static NetworkModule_ProvideSettingsApiFactory create(Provider provider) {
        return new NetworkModule_ProvideSettingsApiFactory(provider);
    }

    /**
     * Static entry for callers that already have a Retrofit; a null from the module throws instead
     * of being returned.
     */
    public static SettingsApi provideSettingsApi(Retrofit retrofit) {
        SettingsApi settingsApi = NetworkModule.INSTANCE.provideSettingsApi(retrofit);
        Preconditions.checkNotNullFromProvides(settingsApi);
        return settingsApi;
    }
}
