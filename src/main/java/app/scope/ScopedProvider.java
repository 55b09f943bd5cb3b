/*
 * Wraps a delegate so that its get() result is computed on first use, returned on every later
 * call, and the delegate reference is dropped afterwards. UNSET marks the not-yet-computed state,
 * which lets a null result be cached too.
 */
package app.scope;

import h3.a_2;

public final class ScopedProvider implements a_2 {
    public static final Object UNSET = new Object();
    public volatile Provider provider;
    public volatile Object value;

    public static a_2 of(Provider delegate) {
        // A provider that is already scoped is returned as is, so wrapping twice adds no second
        // cache.
        if ((Object) delegate instanceof ScopedProvider) {
            return delegate;
        }
        ScopedProvider scoped = new ScopedProvider();
        scoped.value = UNSET;
        scoped.provider = delegate;
        return scoped;
    }

    @Override
    public final Object get() {
        Object current = this.value;
        Object unset = UNSET;
        if (current != unset) {
            return current;
        }
        // Double-checked: the delegate is asked at most once.
        synchronized (this) {
            Object cached = this.value;
            if (cached == unset) {
                Object created = this.provider.get();
                // The delegate can call back into this get() on the same thread because the lock
                // is reentrant; if that inner call cached a different object, the results conflict
                // and an error is raised.
                Object existing = this.value;
                if (existing != unset && existing != created) {
                    throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + existing + " & " + created + ". This is likely due to a circular dependency.");
                }
                this.value = created;
                this.provider = null;
                cached = created;
            }
            return cached;
        }
    }
}
