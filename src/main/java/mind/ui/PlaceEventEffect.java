package mind.ui;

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
 * Effect that sends PLACE once per launch when the state shows at least one correct sequence.
 */
public final class PlaceEventEffect extends i_2 implements p_2 {
   public final GameController eventSink;
   public final State state;

   public PlaceEventEffect(GameController eventSink, State state, d_2 completion) {
      super(2, completion);
      this.eventSink = eventSink;
      this.state = state;
   }

   @Override
   public final d_2 create(Object value, d_2 completion) {
      return new PlaceEventEffect(this.eventSink, this.state, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // The body runs straight through and always returns unit, so this never suspends.
      PlaceEventEffect effect = (PlaceEventEffect) create((A_2) scope, (d_2) completion);
      u_2 unit = u_2.a;
      effect.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      a_2 suspended = a_2.COROUTINE_SUSPENDED;
      L_2.o0(result);
      // A count of zero sends nothing, so a launch before any correct sequence produces no event.
      if (((MindUiState) this.state.getValue()).correctSeq > 0) {
         this.eventSink.dispatch(GameOutcome.PLACE);
      }
      return u_2.a;
   }
}
