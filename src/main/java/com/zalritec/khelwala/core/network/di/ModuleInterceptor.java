package com.zalritec.khelwala.core.network.di;

import e4.L_2;
import e4.y_2;
import e4.z;

import j4.f_2;

public final class ModuleInterceptor implements z {
    @Override
    public final L_2 intercept(y_2 breakEvent) {
        return NetworkModule.interceptChain((f_2) breakEvent);
    }
}
