/*
 * Observer that calls cancel(null) on its held I3.e0_2 once onDestroy is delivered, ending it with
 * its owner.
 */
package H0;

import I3.e0_2;

import androidx.lifecycle.s_2;
import androidx.lifecycle.z;

public final class a_2 implements androidx.lifecycle.f_2 {
    public final s_2 a;
    public final e0_2 b;

    public a_2(s_2 lifecycle, e0_2 job) {
        this.a = lifecycle;
        this.b = job;
    }

    @Override
    public void onDestroy(z owner) {
        this.b.cancel(null);
    }
}
