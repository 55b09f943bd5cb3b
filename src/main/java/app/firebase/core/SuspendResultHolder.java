/*
 * Saved frame for GetUserProfileContinuation.fetch, which keeps the resume label, the last result
 * and one saved argument across suspension.
 */
package app.firebase.core;

import continuations.ContinuationImpl;

public final class SuspendResultHolder extends ContinuationImpl {
    public int label;
    public Object result;
    public final GetUserProfileContinuation this$0;
    public Object x$savedArg;

    public SuspendResultHolder(GetUserProfileContinuation owner, ContinuationImpl completion) {
        super(completion);
        this.this$0 = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit while keeping the lower label bits, then passes this same frame back
        // into fetch with a null first argument.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetch(null, this);
    }
}
