/*
 * Keeps the state of GameRepositoryImpl.createRoom across suspension, including a saved repository
 * and a saved CreateRoomResponseDto, and calls createRoom again with three null arguments and
 * itself when resumed.
 */
package app.data;

import com.zalritec.khelwala.core.network.model.CreateRoomResponseDto;

/** Suspend state of GameRepositoryImpl.createRoom. */
public final class CreateRoomContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public GameRepositoryImpl savedRepository;
    /**
     * Typed slot for a room response kept between steps; no code in this class fills it.
     */
    public CreateRoomResponseDto savedResponse;
    public final GameRepositoryImpl repository;
    public int label;
    public Object result;

    public CreateRoomContinuation(GameRepositoryImpl gameRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = gameRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.createRoom(null, null, null, this);
    }
}
