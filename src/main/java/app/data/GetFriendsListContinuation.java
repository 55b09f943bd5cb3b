package app.data;

/** Suspend state of FriendsRepositoryImpl.getFriends. */
public final class GetFriendsListContinuation extends o3.c_2 {
    public FriendsRepositoryImpl savedRepository;
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public GetFriendsListContinuation(FriendsRepositoryImpl friendsRepositoryImpl, m3.d_2 continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Value produced when the suspended step resumed.
        this.result = obj;
        // Sign bit set, step kept: label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getFriends(this);
    }
}
