/*
 * Dagger factory for SessionManager with no dependencies, so one factory instance is shared while
 * get() and newInstance() build a new SessionManager on every call.
 */
package com.zalritec.khelwala.core.network;

import dagger.internal.Factory;

public final class SessionManager_Factory implements Factory<SessionManager> {
    @Override
    public SessionManager get() {
        return newInstance();
    }

    public static SessionManager_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static SessionManager newInstance() {
        return new SessionManager();
    }

    /**
     * Lazy holder: INSTANCE is created on the first create() call, and class initialization makes
     * that thread-safe.
     */
    public static final class InstanceHolder {
        private static final SessionManager_Factory INSTANCE = new SessionManager_Factory();

        private InstanceHolder() {
        }
    }
}
