/*
 * Keeps the progress of AuthRepositoryImpl.refreshToken, with an untyped saved slot and a long
 * saved slot, and resumes by calling refreshToken with itself as the only argument.
 */
package app.data;

/** Suspend state of AuthRepositoryImpl.refreshToken. */
public final class RefreshTokenContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object savedValue;
    /**
     * A primitive long field, so a saved number is held without boxing.
     */
    public long savedLong;
    public final AuthRepositoryImpl repository;
    public int label;
    public Object result;

    public RefreshTokenContinuation(AuthRepositoryImpl authRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = authRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.refreshToken(this);
    }
}
