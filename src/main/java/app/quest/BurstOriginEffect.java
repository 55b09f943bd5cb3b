/*
 * Coroutine body that reads the measured size and the current burst from two MutableState holders
 * and may write a new Burst into the second. It finishes in one step without suspending. Each run
 * either sets the burst or leaves both states untouched. The burst slot must hold a Burst or null,
 * since its value is cast to Burst.
 */
package app.quest;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.OffsetKt;
import androidx.compose.ui.geometry.Size;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import C3.L_2;

// effect body: once the layout size is known and motion isn't reduced, starts a burst
// centred horizontally and 40% down, unless one is already showing.
public final class BurstOriginEffect extends SuspendLambda implements Function2 {
    public final boolean reduceMotion;
    public final MutableState sizeState;
    public final MutableState burstState;

    public BurstOriginEffect(boolean reduceMotion, MutableState sizeState, MutableState burstState, Continuation continuation) {
        super(2, continuation);
        this.reduceMotion = reduceMotion;
        this.sizeState = sizeState;
        this.burstState = burstState;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        MutableState sizeState = this.sizeState;
        MutableState burstState = this.burstState;
        // Copies the captured flag and state holders into a fresh instance for each run and
        // ignores the passed value.
        return new BurstOriginEffect(this.reduceMotion, sizeState, burstState, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        BurstOriginEffect burstOriginEffect = (BurstOriginEffect) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        burstOriginEffect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        L_2.o0(result);
        MutableState sizeState = this.sizeState;
        // A Size equal to zero is skipped, so no burst is placed at the corner before a real size
        // is stored.
        if (!Size.equals_impl0(((Size) sizeState.getValue()).unbox_impl(), Size.Companion.getZero_NH_jbRc())) {
            MutableState burstState = this.burstState;
            if (((Burst) burstState.getValue()) == null && !this.reduceMotion) {
                // Example: a size of 400 by 800 gives origin (200, 320). xp is set to 0 and the
                // key to the current nanoTime.
                burstState.setValue(new Burst(System.nanoTime(),
                        OffsetKt.Offset(Size.getWidth_impl(((Size) sizeState.getValue()).unbox_impl()) / 2.0f,
                        Size.getHeight_impl(((Size) sizeState.getValue()).unbox_impl()) * 0.4f), 0));
            }
        }
        return Unit.INSTANCE;
    }
}
