package app.data;

/** Suspend state of GameRepositoryImpl.getGameDetails. */
public final class GetGameDetailsContinuation extends o3.c_2 {
    public final GameRepositoryImpl repository;
    public int label;
    public Object result;

    public GetGameDetailsContinuation(GameRepositoryImpl gameRepositoryImpl, m3.d_2 continuation) {
        super(continuation);
        this.repository = gameRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Value delivered on resume.
        this.result = obj;
        // The OR keeps the step bits: label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getGameDetails(null, this);
    }
}
