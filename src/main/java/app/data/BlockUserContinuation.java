/*
 * Suspension state for FriendsRepositoryImpl.blockUser with a saved string and a repository slot;
 * each resume stores the outcome, flags label and calls blockUser again with this object.
 */
package app.data;

/** Suspend state of FriendsRepositoryImpl.blockUser. */
public final class BlockUserContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String savedString;
    public FriendsRepositoryImpl savedRepository;
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public BlockUserContinuation(FriendsRepositoryImpl friendsRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit changes; a label of 2 reads -2147483646 afterwards.
        this.label |= Integer.MIN_VALUE;
        return this.repository.blockUser(null, this);
    }
}
