/*
 * Flow collector that writes incoming values into a StreakViewModel's state flow, using kind to
 * choose which StreakUiState field to replace: kind 0 takes an Engagement, kind 1 an int count,
 * and any other kind a list. Each branch retries compareAndSet on a fresh copy until no concurrent
 * update has slipped in between the read and the write, then returns Unit.
 */
package streak.ui;

import com.zalritec.khelwala.domain.repository.Engagement;
import com.zalritec.khelwala.feature.home.streak.StreakViewModel;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class StreakStateUpdater implements FlowCollector {
   public final int kind;
   public final StreakViewModel viewModel;

   public StreakStateUpdater(StreakViewModel viewModel, int kind) {
      this.kind = kind;
      this.viewModel = viewModel;
   }

   // The last copy argument marks which fields keep their current value.
   @Override
   public final Object emit(Object value, Continuation continuation) {
      switch (this.kind) {
         case 0: {
            Engagement engagement = (Engagement)value;
            // A null Engagement leaves the state untouched.
            if (engagement != null) {
               MutableStateFlow stateFlow = this.viewModel.stateFlow;
               Object current;
               do {
                  // If another writer changes the value after getValue, compareAndSet fails and
                  // the loop re-reads and re-copies, so that other update is not lost.
                  current = stateFlow.getValue();
               } while(!stateFlow.compareAndSet(current, StreakUiState.copy$default((StreakUiState)current, engagement, false, false, 0, null, null, null, false, null, 510)));
            }

            return Unit.INSTANCE;
         }
         case 1: {
            int count = ((Number)value).intValue();
            MutableStateFlow stateFlow = this.viewModel.stateFlow;
            Object current;
            do {
               // Mask 503 is 511 minus 8, which clears bit 3, so only the fourth field, the count,
               // comes from the arguments; 510 clears bit 0 for the first field.
               current = stateFlow.getValue();
            } while(!stateFlow.compareAndSet(current, StreakUiState.copy$default((StreakUiState)current, null, false, false, count, null, null, null, false, null, 503)));

            return Unit.INSTANCE;
         }
         default: {
            List list = (List)value;
            MutableStateFlow stateFlow = this.viewModel.stateFlow;
            Object current;
            do {
               // Mask 479 is 511 minus 32, which clears bit 5, so only the sixth field takes the
               // list and the other eight keep their current values.
               current = stateFlow.getValue();
            } while(!stateFlow.compareAndSet(current, StreakUiState.copy$default((StreakUiState)current, null, false, false, 0, null, list, null, false, null, 479)));

            return Unit.INSTANCE;
         }
      }
   }
}
