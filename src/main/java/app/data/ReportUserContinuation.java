/*
 * State for FriendsRepositoryImpl.reportUser with no saved slots; resuming calls reportUser with
 * four null arguments and itself and returns its value.
 */
package app.data;

/** Suspend state of FriendsRepositoryImpl.reportUser. */
public final class ReportUserContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public ReportUserContinuation(FriendsRepositoryImpl friendsRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit; label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.repository.reportUser(null, null, null, null, this);
    }
}
