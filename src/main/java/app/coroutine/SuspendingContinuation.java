package app.coroutine;

import o3.c_2;

/**
 * Keeps resume state for owner's suspending function. Label holds the step to continue from.
 */
public final class SuspendingContinuation extends c_2 {
   public int label;
   public SuspendBlock actualCompletion;
   public Object result;
   public final SuspendBlock owner;

   public SuspendingContinuation(SuspendBlock owner, c_2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Stored before resuming so owner can read it.
      this.result = result;
      // Sign bit marks that the owner's state machine is being resumed.
      this.label |= Integer.MIN_VALUE;
      return this.owner.resume(this);
   }
}
