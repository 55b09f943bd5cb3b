/*
 * Keeps the label and resumed result of FriendsRepositoryImpl.sendGameInvite, and when resumed
 * calls sendGameInvite with four nulls and this object.
 */
package app.data;

/** Suspend state of FriendsRepositoryImpl.sendGameInvite. */
public final class SendGameInviteContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public SendGameInviteContinuation(FriendsRepositoryImpl friendsRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Bit 31 flags the resume; 3 becomes -2147483645, and the low bits keep 3.
        this.label |= Integer.MIN_VALUE;
        return this.repository.sendGameInvite(null, null, null, null, this);
    }
}
