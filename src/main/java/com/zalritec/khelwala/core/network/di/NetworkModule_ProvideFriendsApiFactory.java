package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import com.zalritec.khelwala.core.network.api.FriendsApi;

import g3.b_2;

import w4.O_2;

/**
 * Never holds a FriendsApi itself; each get() reads the provider and asks NetworkModule again.
 */
public final class NetworkModule_ProvideFriendsApiFactory implements b_2 {
    private final h3.a_2 retrofitProvider;

    public NetworkModule_ProvideFriendsApiFactory(h3.a_2 provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public FriendsApi get() {
        // The provider must yield O_2 or the cast throws.
        return provideFriendsApi((O_2) this.retrofitProvider.get());
    }

    public static NetworkModule_ProvideFriendsApiFactory create(h3.a_2 provider) {
        return new NetworkModule_ProvideFriendsApiFactory(provider);
    }

    public static FriendsApi provideFriendsApi(O_2 retrofit) {
        FriendsApi friendsApi = NetworkModule.INSTANCE.provideFriendsApi(retrofit);
        L_2.j(friendsApi);
        return friendsApi;
    }
}
