/*
 * Holds the suspended progress of NotificationRepositoryImpl.getActiveNotifications: a saved
 * repository, an untyped saved value, a label and the last result; on resume it calls
 * getActiveNotifications with itself.
 */
package app.data;

/** Suspend state of NotificationRepositoryImpl.getActiveNotifications. */
public final class GetActiveNotificationsContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public NotificationRepositoryImpl savedRepository;
    public Object savedValue;
    public final NotificationRepositoryImpl repository;
    public int label;
    public Object result;

    public GetActiveNotificationsContinuation(NotificationRepositoryImpl notificationRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = notificationRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit; label 2 reads -2147483646 afterwards, and the step number stays in
        // the low bits.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getActiveNotifications(this);
    }
}
