package app.data;

/** Suspend state of FriendsRepositoryImpl.blockUser. */
public final class BlockUserContinuation extends o3.c_2 {
    public String savedString;
    public FriendsRepositoryImpl savedRepository;
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public BlockUserContinuation(FriendsRepositoryImpl friendsRepositoryImpl, m3.d_2 continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Holds the resumed value for blockUser to read.
        this.result = obj;
        // Only the sign bit changes, so label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.repository.blockUser(null, this);
    }
}
