/*
 * Creates one of three objects chosen by kind: a HeartbeatStore from a context and name, an X1.a_2
 * from a context and the app's d() key, or whatever container.f.c returns for a new p_2. Kinds 0
 * and 1 build a new object on each get(). The roles of context and source depend on kind, so the
 * constructor arguments must match that kind's casts.
 */
package app.heartbeat;

import android.content.Context;

import s1.p_2;

public final class HeartbeatFactory implements S1.b_2 {
    public final int kind;
    public final Object context;
    public final Object source;

    public HeartbeatFactory(int kind, Object context, Object source) {
        this.kind = kind;
        this.context = context;
        this.source = source;
    }

    /**
     * Fixes kind 1 and stores app as source, so the arguments arrive in the opposite order to the
     * general constructor.
     */
    public HeartbeatFactory(p1.g_2 app, Context context) {
        this.kind = 1;
        this.source = app;
        this.context = context;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                {
                    Context context = (Context) this.context;
                    String name = (String) this.source;
                    return new HeartbeatStore(context, name);
                }
            case 1:
                {
                    p1.g_2 app = (p1.g_2) this.source;
                    String key = app.d();
                    P1.c_2 config = (P1.c_2) app.d.a(P1.c_2.class);
                    Context context = (Context) this.context;
                    return new X1.a_2(context, key);
                }
            default:
                {
                    s1.e_2 scope = (s1.e_2) this.context;
                    s1.b_2 container = (s1.b_2) this.source;
                    return container.f.c(new p_2(container, scope));
                }
        }
    }
}
