/*
 * Adapts a ChessComposablesKt instance to the Move interface: collect wraps the caller's transform
 * in a ChessActions, with null as its second argument, and passes it to the wrapped object's
 * collect, while getData returns that object's flow field directly.
 */
package flow;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

import store.ChessComposablesKt;
import store.Move;

public final class FlowDelegate implements Move {
   public final ChessComposablesKt delegate;

   public FlowDelegate(ChessComposablesKt delegate) {
      this.delegate = delegate;
   }

   @Override
   public final Object collect(Function2 transform, Continuation continuation) {
      ChessActions action = new ChessActions(transform, null);
      return this.delegate.collect(action, continuation);
   }

   @Override
   public final Flow getData() {
      return this.delegate.flow;
   }
}
