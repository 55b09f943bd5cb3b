package app.data;

/** Suspend state of FriendsRepositoryImpl.declineGameInvite. */
public final class DeclineGameInviteContinuation extends o3.c_2 {
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public DeclineGameInviteContinuation(FriendsRepositoryImpl friendsRepositoryImpl, m3.d_2 continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Value produced when the suspended step resumed.
        this.result = obj;
        // The low bits still hold the step: label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.repository.declineGameInvite(null, this);
    }
}
