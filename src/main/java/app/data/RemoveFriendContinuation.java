/*
 * Holds the progress of FriendsRepositoryImpl.removeFriend (a saved repository and string, a label
 * and the result) and calls removeFriend again with null and this object when resumed.
 */
package app.data;

/** Suspend state of FriendsRepositoryImpl.removeFriend. */
public final class RemoveFriendContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * Mutable slots, separate from the final repository set in the constructor; this class never
     * writes them.
     */
    public FriendsRepositoryImpl savedRepository;
    public String savedString;
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public RemoveFriendContinuation(FriendsRepositoryImpl friendsRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.removeFriend(null, this);
    }
}
