package app.util;

/** A signal to cancel an ongoing operation. */
public final class CancelSignal {
    /**
     * True once cancellation has happened; a listener registered after that is called at once.
     */
    public boolean canceled;
    public I.d_2 listener;
    public boolean cancelInProgress;

    /** Registers a listener; it is called at once if the signal is already canceled. */
    public final void setOnCancelListener(final I.d_2 listener) {
        synchronized (this) {
            // Wait until a running cancellation has finished.
            while (cancelInProgress) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            // The same listener again returns here, so it is not called a second time.
            if (this.listener == listener) {
                return;
            }
            this.listener = listener;
            if (!canceled || listener == null) {
                return;
            }
        }
        // Runs after the synchronized block ends, so the listener never runs while holding this
        // monitor.
        listener.onCancel();
    }
}
