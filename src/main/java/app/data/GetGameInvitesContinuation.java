/*
 * Holds the progress of FriendsRepositoryImpl.getGameInvites (a saved repository slot, a label and
 * the last result) and resumes by calling getGameInvites with itself.
 */
package app.data;

/** Suspend state of FriendsRepositoryImpl.getGameInvites. */
public final class GetGameInvitesContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public FriendsRepositoryImpl savedRepository;
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public GetGameInvitesContinuation(FriendsRepositoryImpl friendsRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets bit 31; label 3 becomes -2147483645 while the low bits still read 3.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getGameInvites(this);
    }
}
