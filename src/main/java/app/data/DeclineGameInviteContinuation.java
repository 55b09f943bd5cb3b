/*
 * Minimal suspension state for FriendsRepositoryImpl.declineGameInvite with no saved slots, only
 * the repository, a label and the resumed result, calling declineGameInvite again on resume.
 */
package app.data;

/** Suspend state of FriendsRepositoryImpl.declineGameInvite. */
public final class DeclineGameInviteContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public DeclineGameInviteContinuation(FriendsRepositoryImpl friendsRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks a resume by setting bit 31, e.g. 3 becomes -2147483645.
        this.label |= Integer.MIN_VALUE;
        return this.repository.declineGameInvite(null, this);
    }
}
