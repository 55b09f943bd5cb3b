/*
 * An s_2 whose state is fixed at RESUMED, with one shared instance b and one owner c that is
 * handed to every observer. Adding an observer drives it through create, start and resume at once.
 * Removing one does nothing.
 */
package coil.request;

import H0.f_2;

import androidx.lifecycle.r_2;
import androidx.lifecycle.s_2;
import androidx.lifecycle.y_2;

public final class GlobalLifecycle extends s_2 {
    public static final GlobalLifecycle b = new GlobalLifecycle();
    public static final f_2 c = new f_2();

    // Observers are moved straight to the resumed state, as this lifecycle never ends.
    @Override
    public void a(y_2 observer) {
        if (!(observer instanceof androidx.lifecycle.f_2)) {
            throw new IllegalArgumentException((observer + " must implement androidx.lifecycle.DefaultLifecycleObserver.").toString());
        }
        androidx.lifecycle.f_2 lifecycleObserver = (androidx.lifecycle.f_2) observer;
        f_2 owner = c;
        lifecycleObserver.onCreate(owner);
        lifecycleObserver.onStart(owner);
        lifecycleObserver.onResume(owner);
    }

    @Override
    public r_2 b() {
        return r_2.RESUMED;
    }

    /**
     * Nothing to undo, since added observers are never stored.
     */
    @Override
    public void c(y_2 observer) {
    }

    @Override
    public String toString() {
        return "coil.request.GlobalLifecycle";
    }
}
