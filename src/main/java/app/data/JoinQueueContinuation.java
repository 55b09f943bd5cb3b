package app.data;

/** Suspend state of GameRepositoryImpl.joinQueue. */
public final class JoinQueueContinuation extends o3.c_2 {
    public GameRepositoryImpl savedRepository;
    public final GameRepositoryImpl repository;
    public int label;
    public Object result;

    public JoinQueueContinuation(GameRepositoryImpl gameRepositoryImpl, m3.d_2 continuation) {
        super(continuation);
        this.repository = gameRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Value produced when the suspended step resumed.
        this.result = obj;
        // The OR keeps the step bits: label 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.repository.joinQueue(null, null, this);
    }
}
