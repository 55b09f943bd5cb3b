/*
 * Holds the state of a suspended shareStreakCard call, keeping its context, text, last result and
 * label between suspensions.
 */
package streak.ui;

import android.content.Context;


import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ShareContinuation extends ContinuationImpl {
   public Context context;
   public String text;
   public Object result;
   public int label;

   public ShareContinuation(Continuation completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit of label follows the Kotlin convention that marks this continuation
      // as resumed, so shareStreakCard picks up its saved state from it.
      this.label |= Integer.MIN_VALUE;
      return StreakShareKt.shareStreakCard((Context)null, 0, this);
   }
}
