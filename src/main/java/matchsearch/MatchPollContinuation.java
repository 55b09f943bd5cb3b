/*
 * Saved frame for MatchSearchViewModel.onMatchFound, which keeps the view model, player list,
 * status, room id and poll result across suspension together with the resume label.
 */
package matchsearch;

import com.zalritec.khelwala.domain.repository.MatchPollResult;
import com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel;

import continuations.ContinuationImpl;

import java.util.List;

public final class MatchPollContinuation extends ContinuationImpl {

        public Object result;
        public final MatchSearchViewModel owner;
        public MatchSearchViewModel viewModel;
        public List players;
        public String status;
        public String roomId;
        public MatchPollResult pollResult;
        public int label;

        public MatchPollContinuation(MatchSearchViewModel owner, ContinuationImpl completion) {
            super(completion);
            this.owner = owner;
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            this.result = obj;
            // Sets the label's sign bit while keeping the low bits, then passes this frame back
            // into onMatchFound with a null first argument.
            this.label |= Integer.MIN_VALUE;
            return this.owner.onMatchFound(null, this);
        }

    }
