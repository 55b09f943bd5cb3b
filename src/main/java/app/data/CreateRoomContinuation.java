package app.data;

import com.zalritec.khelwala.core.network.model.CreateRoomResponseDto;

/** Suspend state of GameRepositoryImpl.createRoom. */
public final class CreateRoomContinuation extends o3.c_2 {
    public GameRepositoryImpl savedRepository;
    public CreateRoomResponseDto savedResponse;
    public final GameRepositoryImpl repository;
    public int label;
    public Object result;

    public CreateRoomContinuation(GameRepositoryImpl gameRepositoryImpl, m3.d_2 continuation) {
        super(continuation);
        this.repository = gameRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Kept so createRoom can read what the suspension produced.
        this.result = obj;
        // The low bits keep the step, so label 3 becomes -2147483645.
        this.label |= Integer.MIN_VALUE;
        return this.repository.createRoom(null, null, null, this);
    }
}
