/*
 * Holds saved state for the static AuthRepositoryImpl.verifyFirebaseToken: a verify response, a
 * user, a string, a long and two untyped values, plus the label and the result; resuming calls
 * verifyFirebaseToken with the repository, two nulls and itself.
 */
package app.data;

import com.zalritec.khelwala.core.network.model.FirebaseUserDto;
import com.zalritec.khelwala.core.network.model.FirebaseVerifyResponseDto;

/** Suspend state of AuthRepositoryImpl.verifyFirebaseToken. */
public final class VerifyFirebaseTokenContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public FirebaseVerifyResponseDto savedResponse;
    public String savedString;
    public Object savedValue;
    public FirebaseUserDto savedUser;
    public final AuthRepositoryImpl repository;
    public long savedLong;
    public int label;
    public Object result;
    public Object savedExtra;

    public VerifyFirebaseTokenContinuation(AuthRepositoryImpl authRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = authRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // This is a static call, so the repository is passed explicitly as the first argument.
        return AuthRepositoryImpl.verifyFirebaseToken(this.repository, null, null, this);
    }
}
