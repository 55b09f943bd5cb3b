/*
 * Suspension state for GameRepositoryImpl.joinQueue with a saved repository slot; on resume it
 * records the outcome and calls joinQueue with two nulls and itself.
 */
package app.data;

/** Suspend state of GameRepositoryImpl.joinQueue. */
public final class JoinQueueContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public GameRepositoryImpl savedRepository;
    public final GameRepositoryImpl repository;
    public int label;
    public Object result;

    public JoinQueueContinuation(GameRepositoryImpl gameRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = gameRepositoryImpl;
    }

    /**
     * Reached through Kotlin's ContinuationImpl.resumeWith when the awaited step completes.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.joinQueue(null, null, this);
    }
}
