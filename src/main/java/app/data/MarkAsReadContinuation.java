/*
 * Keeps the suspended progress of NotificationRepositoryImpl.markAsRead with a saved string and a
 * saved repository, and calls markAsRead again with null and itself whenever resumed.
 */
package app.data;

/** Suspend state of NotificationRepositoryImpl.markAsRead. */
public final class MarkAsReadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * Mutable slots for values carried across suspension; nothing in this class reads or writes
     * them.
     */
    public String savedString;
    public NotificationRepositoryImpl savedRepository;
    public final NotificationRepositoryImpl repository;
    public int label;
    public Object result;

    public MarkAsReadContinuation(NotificationRepositoryImpl notificationRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = notificationRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.markAsRead(null, this);
    }
}
