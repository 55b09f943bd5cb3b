/*
 * Runs jobs one after another on a wrapped ExecutorService by chaining each onto the previous
 * Task; enqueue extends the chain and returns its new tail, while execute hands a command straight
 * to the executor, outside the chain.
 */
package app.tasks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import serial.Cancellable;

public final class SerialExecutor implements Executor {

    public final ExecutorService executor;
    public final Object lock = new Object();
    public Task lastTask;

    public SerialExecutor(ExecutorService executor) {
        this.executor = executor;
        this.lastTask = Tasks.forResult(null);
    }

    public final Task enqueue(final Runnable runnable) {

        // The lock makes reading and replacing lastTask a single step, so two concurrent calls
        // never chain onto the same predecessor.
        synchronized (lock) {

            final Task newTask = lastTask.continueWithTask(executor, new Cancellable(
                    runnable,
                    18
            ));

            lastTask = newTask;
            return newTask;

        }

    }

    @Override
    public final void execute(final Runnable command) {
        executor.execute(command);
    }

}
