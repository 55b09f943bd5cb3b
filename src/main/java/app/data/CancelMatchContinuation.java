package app.data;

/** Suspend state of GameRepositoryImpl.cancelMatch. */
public final class CancelMatchContinuation extends o3.c_2 {
    public GameRepositoryImpl savedRepository;
    public final GameRepositoryImpl repository;
    public int label;
    public Object result;

    public CancelMatchContinuation(GameRepositoryImpl gameRepositoryImpl, m3.d_2 continuation) {
        super(continuation);
        this.repository = gameRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Value delivered when cancelMatch resumes.
        this.result = obj;
        // Sign bit set, step kept: label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.repository.cancelMatch(this);
    }
}
