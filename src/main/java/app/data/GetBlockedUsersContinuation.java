/*
 * Bare suspension state for FriendsRepositoryImpl.getBlockedUsers, just the repository, a label
 * and the result, which calls getBlockedUsers again with itself whenever resumed.
 */
package app.data;

/** Suspend state of FriendsRepositoryImpl.getBlockedUsers. */
public final class GetBlockedUsersContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public GetBlockedUsersContinuation(FriendsRepositoryImpl friendsRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    /**
     * Called on resume through Kotlin's ContinuationImpl; returns the value of getBlockedUsers
     * unchanged.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.getBlockedUsers(this);
    }
}
