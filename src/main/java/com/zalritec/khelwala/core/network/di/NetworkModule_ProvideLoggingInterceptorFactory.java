/*
 * Dagger factory for the HttpLoggingInterceptor; it needs no inputs, so one shared factory
 * instance serves every request.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import dagger.internal.Factory;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {

    /**
     * Lazy holder: INSTANCE is built on the first create() call, and class initialization makes
     * that thread-safe.
     */
    public static final class InstanceHolder {
        private static final NetworkModule_ProvideLoggingInterceptorFactory INSTANCE = new NetworkModule_ProvideLoggingInterceptorFactory();

        private InstanceHolder() {
        }
    }

    @Override
    public HttpLoggingInterceptor get() {
        return provideLoggingInterceptor();
    }

    public static NetworkModule_ProvideLoggingInterceptorFactory create() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Calls the module on every invocation; a null result throws instead of being returned.
     */
    public static HttpLoggingInterceptor provideLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = NetworkModule.INSTANCE.provideLoggingInterceptor();
        Preconditions.checkNotNullFromProvides(loggingInterceptor);
        return loggingInterceptor;
    }
}
