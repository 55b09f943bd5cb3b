/*
 * Coroutine body that reports countdown and start cues. In the COUNTDOWN phase it reports TICK for
 * steps 1 through 5. In the PLAYING phase it reports START for step 0 when startAt lies less than
 * 300 ms before startTime. The two checks are independent and each reads state again; the body
 * never suspends and returns Unit.
 */
package mind.ui;

import androidx.compose.runtime.MutableLongState;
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

public final class TickEffect extends SuspendLambda implements Function2<Object, Object, Object> {
   public final int step;
   public final GameController eventSink;
   public final State state;
   public final MutableLongState startTime;

   public TickEffect(int step, GameController eventSink, State state, MutableLongState startTime, Continuation completion) {
      super(2, completion);
      this.step = step;
      this.eventSink = eventSink;
      this.state = state;
      this.startTime = startTime;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      State state = this.state;
      MutableLongState startTime = this.startTime;
      // Keeps the same step, controller and both state holders; only the completion changes.
      return new TickEffect(this.step, this.eventSink, state, startTime, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      TickEffect effect = (TickEffect) create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      effect.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      State state = this.state;
      DuelPhase phase = ((MindUi) state.getValue()).getPhase();
      GameController eventSink = this.eventSink;
      int step = this.step;
      // A step of 0, or of 6 and above, reports no tick even during the countdown.
      if (phase == DuelPhase.COUNTDOWN && 1 <= step && step < 6) {
         eventSink.report(GameOutcome.TICK);
      }

      // Start sound only if the game started less than 300 ms ago.
      if (((MindUi) state.getValue()).getPhase() == DuelPhase.PLAYING && step == 0
            && ((MindUi) state.getValue()).getStartAt() > 0L
            && this.startTime.getLongValue() - ((MindUi) state.getValue()).getStartAt() < 300L) {
         // With startAt 1000, a startTime of 1250 gives 250 and reports START, while 1300 gives
         // 300 and reports nothing. A startTime before startAt gives a negative gap and also
         // reports, and a startAt of 0 or less never reports.
         eventSink.report(GameOutcome.START);
      }

      return Unit.INSTANCE;
   }
}
