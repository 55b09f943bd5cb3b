/*
 * Combines two tasks into one returned task that a single shared continuation settles.
 * firstCompleted creates a cancellation source, a completion source bound to its token and an
 * atomic flag, gives all three to one FirstResultContinuation, attaches it to both tasks and
 * returns the completion source's task.
 */
package app.tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.atomic.AtomicBoolean;

import completion.FirstResultContinuation;
import executors.PassThroughExecutor;

public abstract class TaskUtils {

    public static final PassThroughExecutor passThrough = new PassThroughExecutor();

    public static Task firstCompleted(final Task t1, final Task t2) {

        CancellationTokenSource cancelSource = new CancellationTokenSource();
        TaskCompletionSource source = new TaskCompletionSource(cancelSource.getToken());
        final AtomicBoolean isCompleted = new AtomicBoolean(false);

        final FirstResultContinuation innerContinuation = new FirstResultContinuation(
                source,
                isCompleted,
                cancelSource,
                4
        );

        // Both tasks get the very same continuation object, so whichever finishes reaches the same
        // completion source and flag.
        t1.continueWithTask(passThrough, innerContinuation);
        t2.continueWithTask(passThrough, innerContinuation);

        return source.getTask();
    }

}
