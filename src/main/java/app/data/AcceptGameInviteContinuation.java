/*
 * Keeps a saved string, a step label and the resumed result for
 * FriendsRepositoryImpl.acceptGameInvite; on resume it calls acceptGameInvite again, passing
 * itself.
 */
package app.data;

/** Suspend state of FriendsRepositoryImpl.acceptGameInvite. */
public final class AcceptGameInviteContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String savedString;
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public AcceptGameInviteContinuation(FriendsRepositoryImpl friendsRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    /**
     * Invoked through Kotlin's ContinuationImpl when resumed; the stored result is the outcome of
     * the awaited call.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.acceptGameInvite(null, this);
    }
}
