/*
 * Holds the progress of AuthRepositoryImpl.deleteAccount: a saved repository and string, a step
 * label and the last result; resuming calls deleteAccount with this object as its only argument.
 */
package app.data;

/** Suspend state of AuthRepositoryImpl.deleteAccount. */
public final class DeleteAccountContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public AuthRepositoryImpl savedRepository;
    public String savedString;
    public final AuthRepositoryImpl repository;
    public int label;
    public Object result;

    public DeleteAccountContinuation(AuthRepositoryImpl authRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = authRepositoryImpl;
    }

    /**
     * Runs when the awaited step completes, reached through Kotlin's ContinuationImpl.resumeWith.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.deleteAccount(this);
    }
}
