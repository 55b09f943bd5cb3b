package com.zalritec.khelwala.core.network;

import g3.b_2;

/**
 * Every get() builds a fresh SessionManager; any sharing must come from the caller.
 */
public final class SessionManager_Factory implements b_2 {
    @Override
    public SessionManager get() {
        return newInstance();
    }

    /**
     * Returns one shared factory, since the factory keeps no state.
     */
    public static SessionManager_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static SessionManager newInstance() {
        return new SessionManager();
    }

    public static final class InstanceHolder {
        private static final SessionManager_Factory INSTANCE = new SessionManager_Factory();

        private InstanceHolder() {
        }
    }
}
