/*
 * Saved frame for MatchSearchViewModel.pollForMatch, which keeps a view model reference, the room
 * id and the resume label between suspensions.
 */
package matchsearch;

import com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel;

import continuations.ContinuationImpl;

public final class MatchSearchContinuation extends ContinuationImpl {
    public Object result;
    public final MatchSearchViewModel this$0;
    public MatchSearchViewModel L$0;
    public String roomId;
    public int label;

    public MatchSearchContinuation(MatchSearchViewModel owner, ContinuationImpl completion) {
        super(completion);
        this.this$0 = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the label's sign bit, keeps its low bits, and re-enters pollForMatch with this
        // same frame.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.pollForMatch(null, this);
    }
}
