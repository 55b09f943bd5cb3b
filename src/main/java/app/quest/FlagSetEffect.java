/*
 * Coroutine body that writes Boolean.TRUE into the MutableState it was given and finishes in one
 * step without suspending. Each invoke makes a fresh copy through create and runs it, so repeated
 * launches just store true again. It never sets the flag back to false.
 */
package app.quest;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import C3.L_2;

// effect body that sets the given state to true.
public final class FlagSetEffect extends SuspendLambda implements Function2 {
    public final MutableState flagState;

    public FlagSetEffect(MutableState flagState, Continuation continuation) {
        super(2, continuation);
        this.flagState = flagState;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new FlagSetEffect(this.flagState, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        FlagSetEffect flagSetEffect = (FlagSetEffect) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        flagSetEffect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        L_2.o0(result);
        // Only writes and never reads, so the outcome is the same whatever the state held before,
        // true included.
        this.flagState.setValue(Boolean.TRUE);
        return Unit.INSTANCE;
    }
}
