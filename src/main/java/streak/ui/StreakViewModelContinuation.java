/*
 * Continuation state for StreakViewModel.inviteFriends, holding an iterator, a label, the last
 * result and a view model reference across suspensions.
 */
package streak.ui;

import com.zalritec.khelwala.feature.home.streak.StreakViewModel;

import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StreakViewModelContinuation extends ContinuationImpl {
   public final StreakViewModel model;
   public Iterator iterator;
   public int state;
   public Object result;
   public StreakViewModel viewModel;

   public StreakViewModelContinuation(StreakViewModel model, ContinuationImpl completion) {
      super(completion);
      this.model = model;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit marks a resume, so inviteFriends continues from its saved state
      // instead of starting over.
      this.state |= Integer.MIN_VALUE;
      return this.model.inviteFriends(this);
   }
}
