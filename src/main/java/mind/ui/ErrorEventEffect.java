/*
 * Coroutine body that reads the current MindUi from state each time it runs and reports
 * GameOutcome.ERROR to the controller when the wrong-sequence count is above zero. It never
 * suspends and returns Unit.
 */
package mind.ui;

import androidx.compose.runtime.State;

import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import games.voice.GameController;
import games.voice.GameOutcome;

public final class ErrorEventEffect extends SuspendLambda implements Function2<Object, Object, Object> {
   public final GameController eventSink;
   public final State state;

   public ErrorEventEffect(GameController eventSink, State state, Continuation completion) {
      super(2, completion);
      this.eventSink = eventSink;
      this.state = state;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // The launch value is ignored; the new instance carries the same controller and state with
      // the new completion.
      return new ErrorEventEffect(this.eventSink, this.state, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Runs a new instance to completion directly; since the body never suspends, returning Unit
      // matches its result.
      ErrorEventEffect effect = (ErrorEventEffect) create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      effect.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      // A wrongSeq of 0 reports nothing, and a wrongSeq of 3 still reports only one ERROR per run.
      if (((MindUi) this.state.getValue()).getWrongSeq() > 0) {
         this.eventSink.report(GameOutcome.ERROR);
      }
      return Unit.INSTANCE;
   }
}
