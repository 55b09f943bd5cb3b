package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import com.zalritec.khelwala.core.network.api.NotificationApi;

import g3.b_2;

import w4.O_2;

/**
 * Each get() reads the retrofit provider and hands its result to NetworkModule, keeping nothing
 * between calls.
 */
public final class NetworkModule_ProvideNotificationApiFactory implements b_2 {
    private final h3.a_2 retrofitProvider;

    public NetworkModule_ProvideNotificationApiFactory(h3.a_2 provider) {
        this.retrofitProvider = provider;
    }

    @Override
    public NotificationApi get() {
        // The provider must yield O_2 or this cast throws.
        return provideNotificationApi((O_2) this.retrofitProvider.get());
    }

    public static NetworkModule_ProvideNotificationApiFactory create(h3.a_2 provider) {
        return new NetworkModule_ProvideNotificationApiFactory(provider);
    }

    public static NotificationApi provideNotificationApi(O_2 retrofit) {
        NotificationApi notificationApi = NetworkModule.INSTANCE.provideNotificationApi(retrofit);
        L_2.j(notificationApi);
        return notificationApi;
    }
}
