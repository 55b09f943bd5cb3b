/*
 * Holds the suspended progress of FriendsRepositoryImpl.rejectFriendRequest: an untyped value and
 * a string saved across steps, the label and the resumed result; resuming calls
 * rejectFriendRequest with null and itself.
 */
package app.data;

/** Suspend state of FriendsRepositoryImpl.rejectFriendRequest. */
public final class RejectFriendRequestContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object savedValue;
    public String savedString;
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public RejectFriendRequestContinuation(FriendsRepositoryImpl friendsRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets bit 31; 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.repository.rejectFriendRequest(null, this);
    }
}
