/*
 * State for GameRepositoryImpl.getGameHistory with no saved slots; resuming calls getGameHistory
 * with two zeros, null and this object, and returns its value.
 */
package app.data;

/** Suspend state of GameRepositoryImpl.getGameHistory. */
public final class GetGameHistoryContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final GameRepositoryImpl repository;
    public int label;
    public Object result;

    public GetGameHistoryContinuation(GameRepositoryImpl gameRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = gameRepositoryImpl;
    }

    /**
     * Invoked through Kotlin's ContinuationImpl when the pending step resumes.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.getGameHistory(0, 0, null, this);
    }
}
