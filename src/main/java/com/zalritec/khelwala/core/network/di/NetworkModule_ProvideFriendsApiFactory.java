/*
 * Dagger factory that produces a FriendsApi from a Retrofit through
 * NetworkModule.INSTANCE.provideFriendsApi.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import com.zalritec.khelwala.core.network.api.FriendsApi;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideFriendsApiFactory implements Factory<FriendsApi> {
    /**
     * Queried on each get() and not cached here, so any reuse of the Retrofit depends on the
     * provider's scope.
     */
    private final Provider retrofitProvider;

    public NetworkModule_ProvideFriendsApiFactory(Provider provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public FriendsApi get() {
        // The provider must yield Retrofit or the cast throws.
        return provideFriendsApi((Retrofit) this.retrofitProvider.get());
    }

    public static NetworkModule_ProvideFriendsApiFactory create(Provider provider) {
        return new NetworkModule_ProvideFriendsApiFactory(provider);
    }

    /**
     * Can be called directly with a Retrofit; checkNotNullFromProvides rejects a null module
     * result with an exception.
     */
    public static FriendsApi provideFriendsApi(Retrofit retrofit) {
        FriendsApi friendsApi = NetworkModule.INSTANCE.provideFriendsApi(retrofit);
        Preconditions.checkNotNullFromProvides(friendsApi);
        return friendsApi;
    }
}
