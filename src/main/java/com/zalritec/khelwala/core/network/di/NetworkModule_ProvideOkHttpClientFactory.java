/*
 * Dagger factory for the main OkHttpClient: on each get() it pulls a Context, a logging
 * interceptor, an auth interceptor and a token refresh authenticator from four providers and
 * passes them to NetworkModule.INSTANCE.provideOkHttpClient.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import android.content.Context;

import com.zalritec.khelwala.core.network.interceptor.AuthInterceptor;
import com.zalritec.khelwala.core.network.interceptor.TokenRefreshAuthenticator;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import javax.inject.Provider;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
    /**
     * Fields are declared in a different order from the constructor parameters; the constructor,
     * not this order, fixes which provider feeds which argument.
     */
    private final Provider contextProvider;
    private final Provider authInterceptorProvider;
    private final Provider loggingInterceptorProvider;
    private final Provider tokenRefreshAuthenticatorProvider;

    /**
     * Parameter order is context, logging, auth, authenticator, and create() passes them on in
     * that same order, so two swapped providers would only fail at the cast in get().
     */
    public NetworkModule_ProvideOkHttpClientFactory(Provider provider, Provider loggingInterceptorProvider, Provider authInterceptorProvider, Provider tokenRefreshAuthenticatorProvider) {
        this.contextProvider = provider;
        this.loggingInterceptorProvider = loggingInterceptorProvider;
        this.authInterceptorProvider = authInterceptorProvider;
        this.tokenRefreshAuthenticatorProvider = tokenRefreshAuthenticatorProvider;
    }

    @Override
    public OkHttpClient get() {
        // Providers are called in argument order; a wrong type from any of them throws
        // ClassCastException before the module runs.
        return provideOkHttpClient((Context) this.contextProvider.get(), (HttpLoggingInterceptor) this.loggingInterceptorProvider.get(), (AuthInterceptor) this.authInterceptorProvider.get(), (TokenRefreshAuthenticator) this.tokenRefreshAuthenticatorProvider.get());
    }

    public static NetworkModule_ProvideOkHttpClientFactory create(Provider provider, Provider loggingInterceptorProvider, Provider authInterceptorProvider, Provider tokenRefreshAuthenticatorProvider) {
        return new NetworkModule_ProvideOkHttpClientFactory(provider, loggingInterceptorProvider, authInterceptorProvider, tokenRefreshAuthenticatorProvider);
    }

    /**
     * A null client from the module throws rather than being returned.
     */
    public static OkHttpClient provideOkHttpClient(Context context, HttpLoggingInterceptor loggingInterceptor, AuthInterceptor authInterceptor, TokenRefreshAuthenticator tokenRefreshAuthenticator) {
        OkHttpClient okHttpClient = NetworkModule.INSTANCE.provideOkHttpClient(context, loggingInterceptor, authInterceptor, tokenRefreshAuthenticator);
        Preconditions.checkNotNullFromProvides(okHttpClient);
        return okHttpClient;
    }
}
