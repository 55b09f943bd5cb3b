/*
 * Schedules heartbeat jobs on the given executor: reading returns a Task of the encoded heartbeat
 * string, and flushing records a new heartbeat. Both do nothing when m_2.a(context) is false, and
 * flushing also skips when no heartbeat names are registered.
 */
package app.heartbeat;

import I.m_2;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.Executor;

public final class HeartbeatController implements HeartbeatsProvider, HeartbeatFlusher {
    public final HeartbeatFactory heartbeatStore;
    public final Set heartbeatNames;
    public final Executor executor;
    public final S1.b_2 dependency;
    public final Context context;

    public HeartbeatController(Context context, String firebaseApp, Set heartbeatNames, S1.b_2 dependency, Executor executor) {
        // Kind 0 builds a new HeartbeatStore for context and the name on every get().
        HeartbeatFactory factory = new HeartbeatFactory(0, context, firebaseApp);
        this.heartbeatStore = factory;
        this.heartbeatNames = heartbeatNames;
        this.executor = executor;
        this.dependency = dependency;
        this.context = context;
    }

    public final Task getHeartbeatsBase64() {
        if (!m_2.a(this.context)) {
            // Returns an already completed task holding an empty string, without touching the
            // store.
            return Tasks.forResult("");
        }
        HeartbeatCallable callable = new HeartbeatCallable(this, 0);
        return Tasks.call(this.executor, callable);
    }

    public final void flushHeartbeats() {
        if (this.heartbeatNames.size() <= 0) {
            Tasks.forResult(null);
        } else if (!m_2.a(this.context)) {
            Tasks.forResult(null);
        } else {
            HeartbeatCallable callable = new HeartbeatCallable(this, 1);
            Tasks.call(this.executor, callable);
        }
    }
}
