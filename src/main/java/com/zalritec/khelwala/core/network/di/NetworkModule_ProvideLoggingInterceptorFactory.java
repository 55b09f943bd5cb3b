package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import g3.b_2;

/**
 * Takes no inputs, so one shared instance serves every caller.
 */
public final class NetworkModule_ProvideLoggingInterceptorFactory implements b_2 {

    public static final class InstanceHolder {
        private static final NetworkModule_ProvideLoggingInterceptorFactory INSTANCE = new NetworkModule_ProvideLoggingInterceptorFactory();

        private InstanceHolder() {
        }
    }

    @Override
    public t4.a_2 get() {
        return provideLoggingInterceptor();
    }

    public static NetworkModule_ProvideLoggingInterceptorFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static t4.a_2 provideLoggingInterceptor() {
        t4.a_2 loggingInterceptor = NetworkModule.INSTANCE.provideLoggingInterceptor();
        L_2.j(loggingInterceptor);
        return loggingInterceptor;
    }
}
