/*
 * Suspension state for FriendsRepositoryImpl.getFriendRequests with a saved repository slot;
 * resuming stores the result, flags label and returns what getFriendRequests gives when called
 * with this object.
 */
package app.data;

/** Suspend state of FriendsRepositoryImpl.getFriendRequests. */
public final class GetFriendRequestsContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public FriendsRepositoryImpl savedRepository;
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public GetFriendRequestsContinuation(FriendsRepositoryImpl friendsRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // For example, label 0 becomes -2147483648.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getFriendRequests(this);
    }
}
