/*
 * State for GameRepositoryImpl.getRoomDetails holding only the repository, a label and the result;
 * invokeSuspend calls getRoomDetails again with null and this object.
 */
package app.data;

/** Suspend state of GameRepositoryImpl.getRoomDetails. */
public final class GetRoomDetailsContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final GameRepositoryImpl repository;
    public int label;
    public Object result;

    public GetRoomDetailsContinuation(GameRepositoryImpl gameRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = gameRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the resume through the sign bit: 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getRoomDetails(null, this);
    }
}
