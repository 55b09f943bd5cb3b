package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import com.squareup.moshi.Moshi;

import e4.E_2;

import g3.b_2;

import w4.O_2;

public final class NetworkModule_ProvideRetrofitFactory implements b_2 {
    private final h3.a_2 moshiProvider;
    private final h3.a_2 okHttpClientProvider;

    /**
     * The first argument is the OkHttp client provider and the second is Moshi; swapping them
     * compiles but breaks the casts in get().
     */
    public NetworkModule_ProvideRetrofitFactory(h3.a_2 provider, h3.a_2 moshiProvider) {
        this.okHttpClientProvider = provider;
        this.moshiProvider = moshiProvider;
    }

    @Override
    public O_2 get() {
        // The client provider is resolved before the Moshi provider on each call.
        return provideRetrofit((E_2) this.okHttpClientProvider.get(), (Moshi) this.moshiProvider.get());
    }

    public static NetworkModule_ProvideRetrofitFactory create(h3.a_2 provider, h3.a_2 moshiProvider) {
        return new NetworkModule_ProvideRetrofitFactory(provider, moshiProvider);
    }

    public static O_2 provideRetrofit(E_2 okHttpClient, Moshi moshi) {
        O_2 retrofit = NetworkModule.INSTANCE.provideRetrofit(okHttpClient, moshi);
        L_2.j(retrofit);
        return retrofit;
    }
}
