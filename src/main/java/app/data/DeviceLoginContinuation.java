/*
 * Suspension state for AuthRepositoryImpl.deviceLogin with a saved repository slot; each resume
 * records the result, sets the sign bit of label and calls deviceLogin with null and itself.
 */
package app.data;

/** Suspend state of AuthRepositoryImpl.deviceLogin. */
public final class DeviceLoginContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public AuthRepositoryImpl savedRepository;
    public final AuthRepositoryImpl repository;
    public int label;
    public Object result;

    public DeviceLoginContinuation(AuthRepositoryImpl authRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = authRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Kept in a field because invokeSuspend returns the value of deviceLogin instead.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.deviceLogin(null, this);
    }
}
