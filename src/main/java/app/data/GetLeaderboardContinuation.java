/*
 * Keeps the suspended progress of LeaderboardRepositoryImpl.getLeaderboard with a saved
 * LeaderboardPeriod slot, and calls getLeaderboard again with a null period, 0 and itself on
 * resume.
 */
package app.data;

import com.zalritec.khelwala.core.model.LeaderboardPeriod;

/** Suspend state of LeaderboardRepositoryImpl.getLeaderboard. */
public final class GetLeaderboardContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * Typed slot for the period kept across suspension; this class never assigns it.
     */
    public LeaderboardPeriod savedPeriod;
    public final LeaderboardRepositoryImpl repository;
    public int label;
    public Object result;

    public GetLeaderboardContinuation(LeaderboardRepositoryImpl leaderboardRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = leaderboardRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.getLeaderboard(null, 0, this);
    }
}
