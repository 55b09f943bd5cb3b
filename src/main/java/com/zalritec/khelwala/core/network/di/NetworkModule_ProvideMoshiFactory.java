package com.zalritec.khelwala.core.network.di;

import C3.L_2;

import com.squareup.moshi.Moshi;

import g3.b_2;

/**
 * Takes no inputs, so one shared factory instance is enough.
 */
public final class NetworkModule_ProvideMoshiFactory implements b_2 {

    public static final class InstanceHolder {
        private static final NetworkModule_ProvideMoshiFactory INSTANCE = new NetworkModule_ProvideMoshiFactory();

        private InstanceHolder() {
        }
    }

    @Override
    public Moshi get() {
        return provideMoshi();
    }

    public static NetworkModule_ProvideMoshiFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static Moshi provideMoshi() {
        Moshi moshi = NetworkModule.INSTANCE.provideMoshi();
        L_2.j(moshi);
        return moshi;
    }
}
