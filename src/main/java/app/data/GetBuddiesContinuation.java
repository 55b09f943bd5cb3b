/*
 * Keeps the step label and resumed result of EngagementRepositoryImpl.getBuddies, and resumes by
 * calling getBuddies with this object as the only argument.
 */
package app.data;

/** Suspend state of EngagementRepositoryImpl.getBuddies. */
public final class GetBuddiesContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final EngagementRepositoryImpl repository;
    public int label;
    public Object result;

    public GetBuddiesContinuation(EngagementRepositoryImpl engagementRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = engagementRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Bit 31 flags the resume; 1 turns into -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getBuddies(this);
    }
}
