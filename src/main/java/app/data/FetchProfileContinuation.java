/*
 * Keeps the progress of AuthRepositoryImpl.fetchProfile, with a saved FirebaseUserDto slot, and
 * resumes through the static fetchProfile, which takes the repository explicitly rather than
 * through an instance call.
 */
package app.data;

import com.zalritec.khelwala.core.network.model.FirebaseUserDto;

/** Suspend state of AuthRepositoryImpl.fetchProfile. */
public final class FetchProfileContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public FirebaseUserDto savedUser;
    public final AuthRepositoryImpl repository;
    public int label;
    public Object result;

    public FetchProfileContinuation(AuthRepositoryImpl authRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = authRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The repository is passed first because this fetchProfile is static.
        return AuthRepositoryImpl.fetchProfile(this.repository, null, this);
    }
}
