/*
 * Dagger factory that turns a Retrofit into a GameApi through
 * NetworkModule.INSTANCE.provideGameApi.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import com.zalritec.khelwala.core.network.api.GameApi;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideGameApiFactory implements Factory<GameApi> {
    private final Provider retrofitProvider;

    public NetworkModule_ProvideGameApiFactory(Provider provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public GameApi get() {
        // The provider must yield Retrofit or this cast throws.
        return provideGameApi((Retrofit) this.retrofitProvider.get());
    }

    /**
     * Returns a new factory on each call, unlike the no-argument factories, which share one holder
     * instance.
     */
    public static NetworkModule_ProvideGameApiFactory create(Provider provider) {
        return new NetworkModule_ProvideGameApiFactory(provider);
    }

    /**
     * Static path for callers that already have a Retrofit; a null from the module throws instead
     * of being returned.
     */
    public static GameApi provideGameApi(Retrofit retrofit) {
        GameApi gameApi = NetworkModule.INSTANCE.provideGameApi(retrofit);
        Preconditions.checkNotNullFromProvides(gameApi);
        return gameApi;
    }
}
