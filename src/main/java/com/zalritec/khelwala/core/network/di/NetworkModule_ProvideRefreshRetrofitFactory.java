package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import com.squareup.moshi.Moshi;

import e4.E_2;

import g3.b_2;

import w4.O_2;

public final class NetworkModule_ProvideRefreshRetrofitFactory implements b_2 {
    private final h3.a_2 moshiProvider;
    private final h3.a_2 okHttpClientProvider;

    /**
     * The first argument is the OkHttp client provider and the second is Moshi; which client
     * reaches NetworkModule is decided entirely by the caller.
     */
    public NetworkModule_ProvideRefreshRetrofitFactory(h3.a_2 provider, h3.a_2 moshiProvider) {
        this.okHttpClientProvider = provider;
        this.moshiProvider = moshiProvider;
    }

    @Override
    public O_2 get() {
        // Both providers are resolved on each call.
        return provideRefreshRetrofit((E_2) this.okHttpClientProvider.get(), (Moshi) this.moshiProvider.get());
    }

    public static NetworkModule_ProvideRefreshRetrofitFactory create(h3.a_2 provider, h3.a_2 moshiProvider) {
        return new NetworkModule_ProvideRefreshRetrofitFactory(provider, moshiProvider);
    }

    public static O_2 provideRefreshRetrofit(E_2 okHttpClient, Moshi moshi) {
        O_2 refreshRetrofit = NetworkModule.INSTANCE.provideRefreshRetrofit(okHttpClient, moshi);
        L_2.j(refreshRetrofit);
        return refreshRetrofit;
    }
}
