/*
 * Suspension state for AuthRepositoryImpl.removeAvatar with one saved repository slot; each resume
 * stores the outcome, flags label and calls removeAvatar with this object.
 */
package app.data;

/** Suspend state of AuthRepositoryImpl.removeAvatar. */
public final class RemoveAvatarContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public AuthRepositoryImpl savedRepository;
    public final AuthRepositoryImpl repository;
    public int label;
    public Object result;

    public RemoveAvatarContinuation(AuthRepositoryImpl authRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = authRepositoryImpl;
    }

    /**
     * Run through Kotlin's ContinuationImpl once the awaited step completes.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.removeAvatar(this);
    }
}
