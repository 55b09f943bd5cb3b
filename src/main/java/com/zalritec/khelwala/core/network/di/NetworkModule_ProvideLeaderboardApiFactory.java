package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import com.zalritec.khelwala.core.network.api.LeaderboardApi;

import g3.b_2;

import w4.O_2;

/**
 * Caches nothing; every get() reads the retrofit provider and asks NetworkModule for a
 * LeaderboardApi again.
 */
public final class NetworkModule_ProvideLeaderboardApiFactory implements b_2 {
    private final h3.a_2 retrofitProvider;

    public NetworkModule_ProvideLeaderboardApiFactory(h3.a_2 provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public LeaderboardApi get() {
        // The provider must yield O_2, otherwise this cast throws.
        return provideLeaderboardApi((O_2) this.retrofitProvider.get());
    }

    public static NetworkModule_ProvideLeaderboardApiFactory create(h3.a_2 provider) {
        return new NetworkModule_ProvideLeaderboardApiFactory(provider);
    }

    public static LeaderboardApi provideLeaderboardApi(O_2 retrofit) {
        LeaderboardApi leaderboardApi = NetworkModule.INSTANCE.provideLeaderboardApi(retrofit);
        L_2.j(leaderboardApi);
        return leaderboardApi;
    }
}
