/*
 * Keeps a label and the resumed result for GameRepositoryImpl.getGameDetails and resumes it by
 * calling getGameDetails with a null first argument and itself.
 */
package app.data;

/** Suspend state of GameRepositoryImpl.getGameDetails. */
public final class GetGameDetailsContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final GameRepositoryImpl repository;
    public int label;
    public Object result;

    public GetGameDetailsContinuation(GameRepositoryImpl gameRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = gameRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit changes, e.g. 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getGameDetails(null, this);
    }
}
