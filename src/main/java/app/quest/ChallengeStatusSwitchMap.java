/*
 * Maps each ChallengeStatus ordinal to a case number (CLAIMABLE 1, CLAIMED 2, IN_PROGRESS 3),
 * filled once in the static initializer; any constant not listed keeps 0.
 */
package app.quest;

import com.zalritec.khelwala.domain.repository.ChallengeStatus;

// ordinal lookup table for switches over ChallengeStatus
public abstract class ChallengeStatusSwitchMap {
    public static final int[] $SwitchMap$com$zalritec$khelwala$domain$repository$ChallengeStatus;

    static {
        int[] statusMap = new int[ChallengeStatus.values().length];
        // A NoSuchFieldError for a constant absent at run time is swallowed, leaving its slot at 0
        // instead of failing class loading.
        try {
            statusMap[ChallengeStatus.CLAIMABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            statusMap[ChallengeStatus.CLAIMED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            statusMap[ChallengeStatus.IN_PROGRESS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalritec$khelwala$domain$repository$ChallengeStatus = statusMap;
    }
}
