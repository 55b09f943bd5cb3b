/*
 * Holds the progress of GameRepositoryImpl.joinRoomByCode (a saved repository, a label and the
 * result) and continues by calling joinRoomByCode with null and this object.
 */
package app.data;

/** Suspend state of GameRepositoryImpl.joinRoomByCode. */
public final class JoinRoomByCodeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public GameRepositoryImpl savedRepository;
    public final GameRepositoryImpl repository;
    public int label;
    public Object result;

    public JoinRoomByCodeContinuation(GameRepositoryImpl gameRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = gameRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets bit 31 without touching the step number, e.g. 1 gives -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.repository.joinRoomByCode(null, this);
    }
}
