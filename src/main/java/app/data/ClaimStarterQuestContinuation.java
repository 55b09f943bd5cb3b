/*
 * Keeps the suspended progress of EngagementRepositoryImpl.claimStarterQuest: the repository, a
 * step label, the last result and a saved repository slot; resuming calls claimStarterQuest with
 * no other argument.
 */
package app.data;

/** Suspend state of EngagementRepositoryImpl.claimStarterQuest. */
public final class ClaimStarterQuestContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * Public and mutable, unlike repository, which is final and fixed by the constructor.
     */
    public EngagementRepositoryImpl savedRepository;
    public final EngagementRepositoryImpl repository;
    public int label;
    public Object result;

    public ClaimStarterQuestContinuation(EngagementRepositoryImpl engagementRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = engagementRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.claimStarterQuest(this);
    }
}
