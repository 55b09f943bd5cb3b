/*
 * Keeps the repository, a step label, the resumed result and a saved repository slot for
 * EngagementRepositoryImpl.acceptBuddy, and calls that method again with itself when resumed.
 */
package app.data;

/** Suspend state of EngagementRepositoryImpl.acceptBuddy. */
public final class AcceptBuddyContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public EngagementRepositoryImpl savedRepository;
    public final EngagementRepositoryImpl repository;
    public int label;
    public Object result;

    public AcceptBuddyContinuation(EngagementRepositoryImpl engagementRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = engagementRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORs in the sign bit, so label 1 becomes -2147483647 and the low bits still hold the step
        // number.
        this.label |= Integer.MIN_VALUE;
        return this.repository.acceptBuddy(null, this);
    }
}
