/*
 * Suspension state for FriendsRepositoryImpl.sendFriendRequest without saved slots; on resume it
 * stores the outcome, flags label and calls sendFriendRequest with null and itself.
 */
package app.data;

/** Suspend state of FriendsRepositoryImpl.sendFriendRequest. */
public final class SendFriendRequestContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public SendFriendRequestContinuation(FriendsRepositoryImpl friendsRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Written before re-entry, so the outcome is reachable through this object.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.sendFriendRequest(null, this);
    }
}
