/*
 * Keeps the step label and resumed result of FriendsRepositoryImpl.getUserProfile, and when
 * resumed calls getUserProfile with null and itself, returning the value of that call.
 */
package app.data;

/** Suspend state of FriendsRepositoryImpl.getUserProfile. */
public final class GetUserProfileContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public GetUserProfileContinuation(FriendsRepositoryImpl friendsRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Label 1 turns into -2147483647 after this OR.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getUserProfile(null, this);
    }
}
