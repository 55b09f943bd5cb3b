/*
 * State object for FriendsRepositoryImpl.acceptFriendRequest: two untyped saved slots, a step
 * label and the last result, with invokeSuspend handing control back to acceptFriendRequest.
 */
package app.data;

/** Suspend state of FriendsRepositoryImpl.acceptFriendRequest. */
public final class AcceptFriendRequestContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * Untyped slots for values kept across suspension; nothing in this class reads or writes them.
     */
    public Object savedValue;
    public Object savedExtra;
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public AcceptFriendRequestContinuation(FriendsRepositoryImpl friendsRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.acceptFriendRequest(null, this);
    }
}
