/*
 * Keeps only the repository, a label and the resumed result for
 * EngagementRepositoryImpl.removeBuddy, and continues by calling removeBuddy with null and itself.
 */
package app.data;

/** Suspend state of EngagementRepositoryImpl.removeBuddy. */
public final class RemoveBuddyContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final EngagementRepositoryImpl repository;
    public int label;
    public Object result;

    public RemoveBuddyContinuation(EngagementRepositoryImpl engagementRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = engagementRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR leaves the step number intact, e.g. 2 gives -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.repository.removeBuddy(null, this);
    }
}
