package mind.ui;

import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.State;

import C3.L_2;
import I3.A_2;
import i3.u_2;
import m3.d_2;
import n3.a_2;
import o3.i_2;
import v3.p_2;

import games.voice.GameController;
import games.voice.GameOutcome;

/**
 * Effect run for each countdown step. step is the value it was launched with, and startTime is
 * compared against the state's startAt.
 */
public final class TickEffect extends i_2 implements p_2 {
   public final int step;
   public final GameController eventSink;
   public final State state;
   public final MutableLongState startTime;

   public TickEffect(int step, GameController eventSink, State state, MutableLongState startTime, d_2 completion) {
      super(2, completion);
      this.step = step;
      this.eventSink = eventSink;
      this.state = state;
      this.startTime = startTime;
   }

   @Override
   public final d_2 create(Object value, d_2 completion) {
      State state = this.state;
      MutableLongState startTime = this.startTime;
      return new TickEffect(this.step, this.eventSink, state, startTime, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      TickEffect effect = (TickEffect) create((A_2) scope, (d_2) completion);
      u_2 unit = u_2.a;
      effect.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      a_2 suspended = a_2.COROUTINE_SUSPENDED;
      L_2.o0(result);
      State state = this.state;
      DuelPhase phase = ((MindUiState) state.getValue()).phase;
      GameController eventSink = this.eventSink;
      int step = this.step;
      // TICK is sent only in COUNTDOWN for steps 1 to 5. Step 0 and steps of 6 or more send
      // nothing here.
      if (phase == DuelPhase.COUNTDOWN && 1 <= step && step < 6) {
         eventSink.dispatch(GameOutcome.TICK);
      }

      // Start sound only if the game started less than 300 ms ago.
      if (((MindUiState) state.getValue()).phase == DuelPhase.PLAYING && step == 0
            && ((MindUiState) state.getValue()).startAt > 0L
            && this.startTime.getLongValue() - ((MindUiState) state.getValue()).startAt < 300L) {
         // Needs PLAYING, step 0 and a positive startAt. For example, startTime 10250 with startAt
         // 10000 gives 250, under 300, so START is sent; 10400 would not.
         eventSink.dispatch(GameOutcome.START);
      }

      return u_2.a;
   }
}
