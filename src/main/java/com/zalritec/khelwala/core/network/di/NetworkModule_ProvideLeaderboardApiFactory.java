/*
 * Dagger factory that produces a LeaderboardApi by passing a Retrofit to
 * NetworkModule.INSTANCE.provideLeaderboardApi.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import com.zalritec.khelwala.core.network.api.LeaderboardApi;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideLeaderboardApiFactory implements Factory<LeaderboardApi> {
    /**
     * Untyped Provider stored as given; every get() calls it again rather than reusing an earlier
     * Retrofit.
     */
    private final Provider retrofitProvider;

    public NetworkModule_ProvideLeaderboardApiFactory(Provider provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public LeaderboardApi get() {
        // The provider must yield Retrofit, otherwise this cast throws.
        return provideLeaderboardApi((Retrofit) this.retrofitProvider.get());
    }

    /**
     * Wraps the provider in a new factory, so calling create() twice yields two independent
     * factories.
     */
    public static NetworkModule_ProvideLeaderboardApiFactory create(Provider provider) {
        return new NetworkModule_ProvideLeaderboardApiFactory(provider);
    }

    /**
     * A null from the module raises an exception here instead of reaching injection sites.
     */
    public static LeaderboardApi provideLeaderboardApi(Retrofit retrofit) {
        LeaderboardApi leaderboardApi = NetworkModule.INSTANCE.provideLeaderboardApi(retrofit);
        Preconditions.checkNotNullFromProvides(leaderboardApi);
        return leaderboardApi;
    }
}
