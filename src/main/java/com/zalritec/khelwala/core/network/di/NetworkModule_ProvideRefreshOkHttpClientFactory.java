package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import e4.E_2;

import g3.b_2;

public final class NetworkModule_ProvideRefreshOkHttpClientFactory implements b_2 {
    private final h3.a_2 loggingInterceptorProvider;

    /**
     * Only the logging interceptor is taken; no auth interceptor or token refresh authenticator
     * reaches this client.
     */
    public NetworkModule_ProvideRefreshOkHttpClientFactory(h3.a_2 provider) {
        this.loggingInterceptorProvider = provider;
    }

    @Override
    public E_2 get() {
        // A provider that yields anything other than t4.a_2 fails this cast.
        return provideRefreshOkHttpClient((t4.a_2) this.loggingInterceptorProvider.get());
    }

    public static NetworkModule_ProvideRefreshOkHttpClientFactory create(h3.a_2 provider) {
        return new NetworkModule_ProvideRefreshOkHttpClientFactory(provider);
    }

    public static E_2 provideRefreshOkHttpClient(t4.a_2 loggingInterceptor) {
        E_2 refreshOkHttpClient = NetworkModule.INSTANCE.provideRefreshOkHttpClient(loggingInterceptor);
        L_2.j(refreshOkHttpClient);
        return refreshOkHttpClient;
    }
}
