/*
 * OkHttp interceptor that passes each chain to NetworkModule.interceptChain; a chain that isn't a
 * RealInterceptorChain throws ClassCastException at the cast.
 */
package com.zalritec.khelwala.core.network.di;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

public final class ModuleInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain breakEvent) {
        return NetworkModule.interceptChain((RealInterceptorChain) breakEvent);
    }
}
