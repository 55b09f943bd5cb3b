package app.data;

/** Suspend state of FriendsRepositoryImpl.getFriendRequests. */
public final class GetFriendRequestsContinuation extends o3.c_2 {
    public FriendsRepositoryImpl savedRepository;
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public GetFriendRequestsContinuation(FriendsRepositoryImpl friendsRepositoryImpl, m3.d_2 continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Kept so getFriendRequests can read what the suspension produced.
        this.result = obj;
        // Label 2 becomes -2147483646; the step bits are unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getFriendRequests(this);
    }
}
