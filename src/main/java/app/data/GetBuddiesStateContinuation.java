/*
 * Holds a saved repository, a label and the result for EngagementRepositoryImpl.getBuddiesState,
 * and when invokeSuspend runs it records the result and calls getBuddiesState again with itself.
 */
package app.data;

/** Suspend state of EngagementRepositoryImpl.getBuddiesState. */
public final class GetBuddiesStateContinuation extends o3.c_2 {
    public EngagementRepositoryImpl savedRepository;
    public final EngagementRepositoryImpl repository;
    public int label;
    public Object result;

    /**
     * The parent argument is passed straight to the superclass constructor.
     */
    public GetBuddiesStateContinuation(EngagementRepositoryImpl engagementRepositoryImpl, o3.c_2 continuation) {
        super(continuation);
        this.repository = engagementRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.getBuddiesState(this);
    }
}
