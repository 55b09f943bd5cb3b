/*
 * Holds the progress of GameRepositoryImpl.cancelMatch between suspensions (a label, the result
 * and one saved repository) and resumes by calling cancelMatch with itself as the sole argument.
 */
package app.data;

/** Suspend state of GameRepositoryImpl.cancelMatch. */
public final class CancelMatchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public GameRepositoryImpl savedRepository;
    public final GameRepositoryImpl repository;
    public int label;
    public Object result;

    public CancelMatchContinuation(GameRepositoryImpl gameRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = gameRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stored before re-entry, so the resumed value is available through this object.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.cancelMatch(this);
    }
}
