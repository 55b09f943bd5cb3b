/*
 * Builds two ordinal-to-case tables once at class load, one for ChallengeStatus and one for
 * ChallengePeriod. Each is sized to its enum's values() length, so unlisted constants read 0.
 */
package app.quest;

import com.zalritec.khelwala.domain.repository.ChallengePeriod;
import com.zalritec.khelwala.domain.repository.ChallengeStatus;

// ordinal lookup tables for switches over ChallengeStatus and ChallengePeriod

public abstract class ChallengeSwitchMaps {
    public static final int[] $SwitchMap$com$zalritec$khelwala$domain$repository$ChallengeStatus;
    public static final int[] $SwitchMap$com$zalritec$khelwala$domain$repository$ChallengePeriod;

    static {
        // The numbering here differs from ChallengeStatusSwitchMap (IN_PROGRESS 2, CLAIMED 3), so
        // the two status tables are not interchangeable.
        int[] statusMap = new int[ChallengeStatus.values().length];
        try {
            statusMap[ChallengeStatus.CLAIMABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            statusMap[ChallengeStatus.IN_PROGRESS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            statusMap[ChallengeStatus.CLAIMED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalritec$khelwala$domain$repository$ChallengeStatus = statusMap;
        // DAILY maps to 1 and WEEKLY to 2. Each assignment is wrapped, so a missing constant
        // leaves 0 rather than stopping initialisation.
        int[] periodMap = new int[ChallengePeriod.values().length];
        try {
            periodMap[ChallengePeriod.DAILY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            periodMap[ChallengePeriod.WEEKLY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalritec$khelwala$domain$repository$ChallengePeriod = periodMap;
    }
}
