/*
 * Keeps the progress of AuthRepositoryImpl.updateProfile with a saved FirebaseUserDto and an
 * untyped saved value, and resumes by calling updateProfile with two nulls and itself.
 */
package app.data;

import com.zalritec.khelwala.core.network.model.FirebaseUserDto;

/** Suspend state of AuthRepositoryImpl.updateProfile. */
public final class UpdateProfileContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * Typed and untyped slots for values carried between steps; this class never assigns them.
     */
    public FirebaseUserDto savedUser;
    public final AuthRepositoryImpl repository;
    public Object savedValue;
    public int label;
    public Object result;

    public UpdateProfileContinuation(AuthRepositoryImpl authRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = authRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.updateProfile(null, null, this);
    }
}
