/*
 * Owner whose getLifecycle always returns the shared GlobalLifecycle.b.
 */
package H0;

import androidx.lifecycle.s_2;
import androidx.lifecycle.z;

import coil.request.GlobalLifecycle;

public final class f_2 implements z {
    @Override
    public s_2 getLifecycle() {
        return GlobalLifecycle.b;
    }
}
