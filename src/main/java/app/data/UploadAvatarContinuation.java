/*
 * Suspension state for AuthRepositoryImpl.uploadAvatar with a saved repository slot; resuming
 * stores the outcome, sets the sign bit of label and calls uploadAvatar with null and itself.
 */
package app.data;

/** Suspend state of AuthRepositoryImpl.uploadAvatar. */
public final class UploadAvatarContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public AuthRepositoryImpl savedRepository;
    public final AuthRepositoryImpl repository;
    public int label;
    public Object result;

    public UploadAvatarContinuation(AuthRepositoryImpl authRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = authRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // For example, label 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.repository.uploadAvatar(null, this);
    }
}
