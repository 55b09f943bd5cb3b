/*
 * Dependency-free Dagger factory for Moshi; create() always returns the single holder instance.
 */
package com.zalritec.khelwala.core.network.di;

import dagger.internal.Preconditions;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

public final class NetworkModule_ProvideMoshiFactory implements Factory<Moshi> {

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

    /**
     * Each call asks NetworkModule.INSTANCE for a Moshi; a null result throws NullPointerException
     * instead of being returned.
     */
    public static Moshi provideMoshi() {
        Moshi moshi = NetworkModule.INSTANCE.provideMoshi();
        Preconditions.checkNotNullFromProvides(moshi);
        return moshi;
    }
}
