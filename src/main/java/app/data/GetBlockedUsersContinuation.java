package app.data;

/** Suspend state of FriendsRepositoryImpl.getBlockedUsers. */
public final class GetBlockedUsersContinuation extends o3.c_2 {
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public GetBlockedUsersContinuation(FriendsRepositoryImpl friendsRepositoryImpl, m3.d_2 continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Value delivered on resume.
        this.result = obj;
        // The OR sets only the sign bit: label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getBlockedUsers(this);
    }
}
