package app.data;

/** Suspend state of FriendsRepositoryImpl.acceptGameInvite. */
public final class AcceptGameInviteContinuation extends o3.c_2 {
    public String savedString;
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public AcceptGameInviteContinuation(FriendsRepositoryImpl friendsRepositoryImpl, m3.d_2 continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Value produced when the suspended step resumed.
        this.result = obj;
        // Sign bit set, step kept: label 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.repository.acceptGameInvite(null, this);
    }
}
