package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import android.content.Context;

import com.zalritec.khelwala.core.network.interceptor.AuthInterceptor;
import com.zalritec.khelwala.core.network.interceptor.TokenRefreshAuthenticator;

import e4.E_2;

import g3.b_2;

public final class NetworkModule_ProvideOkHttpClientFactory implements b_2 {
    private final h3.a_2 contextProvider;
    private final h3.a_2 authInterceptorProvider;
    private final h3.a_2 loggingInterceptorProvider;
    private final h3.a_2 tokenRefreshAuthenticatorProvider;

    /**
     * Parameter order is context, logging interceptor, auth interceptor, token refresh
     * authenticator, and the fields follow that order. Swapping two providers still compiles but
     * fails with a ClassCastException at get().
     */
    public NetworkModule_ProvideOkHttpClientFactory(h3.a_2 provider, h3.a_2 loggingInterceptorProvider, h3.a_2 authInterceptorProvider, h3.a_2 tokenRefreshAuthenticatorProvider) {
        this.contextProvider = provider;
        this.loggingInterceptorProvider = loggingInterceptorProvider;
        this.authInterceptorProvider = authInterceptorProvider;
        this.tokenRefreshAuthenticatorProvider = tokenRefreshAuthenticatorProvider;
    }

    @Override
    public E_2 get() {
        // All four providers are resolved on every call, left to right, before NetworkModule
        // builds the client.
        return provideOkHttpClient((Context) this.contextProvider.get(), (t4.a_2) this.loggingInterceptorProvider.get(), (AuthInterceptor) this.authInterceptorProvider.get(), (TokenRefreshAuthenticator) this.tokenRefreshAuthenticatorProvider.get());
    }

    public static NetworkModule_ProvideOkHttpClientFactory create(h3.a_2 provider, h3.a_2 loggingInterceptorProvider, h3.a_2 authInterceptorProvider, h3.a_2 tokenRefreshAuthenticatorProvider) {
        return new NetworkModule_ProvideOkHttpClientFactory(provider, loggingInterceptorProvider, authInterceptorProvider, tokenRefreshAuthenticatorProvider);
    }

    public static E_2 provideOkHttpClient(Context context, t4.a_2 loggingInterceptor, AuthInterceptor authInterceptor, TokenRefreshAuthenticator tokenRefreshAuthenticator) {
        E_2 okHttpClient = NetworkModule.INSTANCE.provideOkHttpClient(context, loggingInterceptor, authInterceptor, tokenRefreshAuthenticator);
        L_2.j(okHttpClient);
        return okHttpClient;
    }
}
