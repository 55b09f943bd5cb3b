/*
 * Dagger factory that produces a NotificationApi by handing a Retrofit to
 * NetworkModule.INSTANCE.provideNotificationApi.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import com.zalritec.khelwala.core.network.api.NotificationApi;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideNotificationApiFactory implements Factory<NotificationApi> {
    /**
     * Untyped Provider that is called again on every get(); this factory keeps no Retrofit or API
     * between calls.
     */
    private final Provider retrofitProvider;

    public NetworkModule_ProvideNotificationApiFactory(Provider provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public NotificationApi get() {
        // The provider must yield Retrofit or this cast throws.
        return provideNotificationApi((Retrofit) this.retrofitProvider.get());
    }

    /**
     * Each call returns a new factory bound to the given provider; no shared instance exists for
     * this factory.
     */
    public static NetworkModule_ProvideNotificationApiFactory create(Provider provider) {
        return new NetworkModule_ProvideNotificationApiFactory(provider);
    }

    /**
     * Static path for callers that already hold a Retrofit; checkNotNullFromProvides throws if the
     * module returns null, so injection sites never receive null.
     */
    public static NotificationApi provideNotificationApi(Retrofit retrofit) {
        NotificationApi notificationApi = NetworkModule.INSTANCE.provideNotificationApi(retrofit);
        Preconditions.checkNotNullFromProvides(notificationApi);
        return notificationApi;
    }
}
