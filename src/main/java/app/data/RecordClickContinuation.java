/*
 * State for NotificationRepositoryImpl.recordClick: a saved string, a saved repository, a label
 * and the last result; invokeSuspend hands control back to recordClick with this object.
 */
package app.data;

/** Suspend state of NotificationRepositoryImpl.recordClick. */
public final class RecordClickContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String savedString;
    public NotificationRepositoryImpl savedRepository;
    public final NotificationRepositoryImpl repository;
    public int label;
    public Object result;

    public RecordClickContinuation(NotificationRepositoryImpl notificationRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = notificationRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // For example, label 2 becomes -2147483646, and the low bits still hold 2.
        this.label |= Integer.MIN_VALUE;
        return this.repository.recordClick(null, this);
    }
}
