/*
 * Picks one of several orderings by the kind given at construction. Each branch casts both
 * arguments to the type for that kind and passes one key from each to l_2.k. Kinds 0, 3, 4, 10,
 * 11, 12 and the default pass the first object's key before the second's, while kinds 1, 2, 5, 6,
 * 7, 8 and 9 pass them the other way round. Using a kind with the wrong element type fails on the
 * cast.
 */
package app.mapper;

import app.dradato.RalsatraImpact;
import app.chess.ChessScreenKt;
import app.game.screen.Jump;
import app.notification.inbox.InboxItem;
import app.quest.ChallengeSwitchMaps;
import chess.PieceType;
import matchsearch.InviteFriend;
import mind.ui.MindSeat;
import v4.Move;

import com.zalritec.khelwala.domain.repository.Challenge;
import com.zalritec.khelwala.domain.repository.ChallengeStatus;
import com.zalritec.khelwala.domain.repository.MonthGameStat;
import com.zalritec.khelwala.domain.repository.StreakMilestone;

import i3.k;

import java.util.Comparator;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;

import app.helpers.l_2;

public final class SortComparator implements Comparator {
    // Selects which of the orderings below this comparator applies.
    public final int kind;

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                return l_2.k(((StreakMilestone) first).getDays(), ((StreakMilestone) second).getDays());
            case 1:
                return l_2.k(((MonthGameStat) second).getPlayed(), ((MonthGameStat) first).getPlayed());
            case 2: {
                // A piece missing from the pieceValues map scores 0 instead of failing on unboxing
                // a null.
                Object pieceValues = ChessScreenKt.pieceValues;
                Integer secondValue = (Integer) ((Map) pieceValues).get((PieceType) second);
                Integer secondScore = secondValue != null ? secondValue.intValue() : 0;
                Integer firstValue = (Integer) ((Map) pieceValues).get((PieceType) first);
                return l_2.k(secondScore, firstValue != null ? firstValue.intValue() : 0);
            }
            case 3:
                // Each seat maps to 0 when local and 1 otherwise, so only the isLocal flag takes
                // part.
                return l_2.k(!((MindSeat) first).isLocal ? 1 : 0, !((MindSeat) second).isLocal ? 1 : 0);
            case 4: {
                ChallengeStatus status = ((Challenge) first).getStatus();
                // The switch map turns each status ordinal into branch 1, 2 or 3, which becomes
                // rank 0, 1 or 2. A status that lands in any other branch throws
                // NoWhenBranchMatchedException.
                int[] statusMapping = ChallengeSwitchMaps.$SwitchMap$com$zalritec$khelwala$domain$repository$ChallengeStatus;
                int firstRank;
                switch (statusMapping[status.ordinal()]) {
                    case 1:
                        firstRank = 0;
                        break;
                    case 2:
                        firstRank = 1;
                        break;
                    case 3:
                        firstRank = 2;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                // Starts at 0 because branch 1 leaves it as it is.
                int secondRank = 0;
                switch (statusMapping[((Challenge) second).getStatus().ordinal()]) {
                    case 1:
                        break;
                    case 2:
                        secondRank = 1;
                        break;
                    case 3:
                        secondRank = 2;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                return l_2.k(firstRank, secondRank);
            }
            case 5:
                return l_2.k(((InviteFriend) second).isOnline, ((InviteFriend) first).isOnline);
            case 6:
                return l_2.k(((InboxItem) second).receivedAt, ((InboxItem) first).receivedAt);
            // Same key and argument order as case 6.
            case 7:
                return l_2.k(((InboxItem) second).receivedAt, ((InboxItem) first).receivedAt);
            case 8:
                return l_2.k((Float) ((k) second).c, (Float) ((k) first).c);
            // Same as case 8: the Float in c of each i3.k, with the second object's value passed
            // first.
            case 9:
                return l_2.k((Float) ((k) second).c, (Float) ((k) first).c);
            case 10:
                return l_2.k(((RalsatraImpact) first).timeMs, ((RalsatraImpact) second).timeMs);
            case 11:
                return l_2.k(((Move) first).value, ((Move) second).value);
            case 12:
                return l_2.k(((Jump) first).sortKey, ((Jump) second).sortKey);
            // Any kind outside 0 to 12, negative values included, uses the Jump sortKey ordering
            // of case 12.
            default:
                return l_2.k(((Jump) first).sortKey, ((Jump) second).sortKey);
        }
    }

    public SortComparator(int kind) {
        this.kind = kind;
    }
}
