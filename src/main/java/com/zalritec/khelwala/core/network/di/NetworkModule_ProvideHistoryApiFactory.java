/*
 * Dagger factory that builds a HistoryApi from a Retrofit through
 * NetworkModule.INSTANCE.provideHistoryApi.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import com.zalritec.khelwala.core.network.api.HistoryApi;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideHistoryApiFactory implements Factory<HistoryApi> {
    /**
     * Read once per get(); this factory caches nothing, so reuse of the Retrofit or the HistoryApi
     * is up to the provider and the component.
     */
    private final Provider retrofitProvider;

    public NetworkModule_ProvideHistoryApiFactory(Provider provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public HistoryApi get() {
        // A provider that yields something other than Retrofit fails here.
        return provideHistoryApi((Retrofit) this.retrofitProvider.get());
    }

    public static NetworkModule_ProvideHistoryApiFactory create(Provider provider) {
        return new NetworkModule_ProvideHistoryApiFactory(provider);
    }

    /**
     * checkNotNullFromProvides throws if the module returns null, so both get() and direct callers
     * receive a non-null HistoryApi.
     */
    public static HistoryApi provideHistoryApi(Retrofit retrofit) {
        HistoryApi historyApi = NetworkModule.INSTANCE.provideHistoryApi(retrofit);
        Preconditions.checkNotNullFromProvides(historyApi);
        return historyApi;
    }
}
