/*
 * Holds starter quest progress; equality, hashing and text all cover the node list and both flags.
 * countCompletedNodes derives its count from the nodes alone, independent of serverComplete and
 * claimed.
 */
package app.quest;

import java.util.ArrayList;
import java.util.Iterator;

// starter quest state: its nodes, the server's completion flag and the claimed flag.
public final class StarterQuestState2 {
    public final ArrayList nodes;
    public final boolean serverComplete;
    public final boolean claimed;

    public StarterQuestState2(ArrayList nodes, boolean serverComplete, boolean claimed) {
        this.nodes = nodes;
        this.serverComplete = serverComplete;
        this.claimed = claimed;
    }

    // number of nodes marked as won
    public final int countCompletedNodes() {
        // Every element must be a QuestNode, since each is cast. An empty list returns 0 at once,
        // and for won values true, false, true the result is 2.
        ArrayList list = this.nodes;
        int count = 0;
        if (!list.isEmpty()) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                if (((QuestNode) it.next()).won && (count = count + 1) < 0) {
                    j3.t_2.G0();
                    throw null;
                }
            }
        }
        return count;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StarterQuestState2)) {
            return false;
        }
        StarterQuestState2 s = (StarterQuestState2) o;
        // Nodes are compared with List.equals, so the same nodes in a different order make the
        // states unequal.
        if (this.nodes.equals(s.nodes) && this.serverComplete == s.serverComplete && this.claimed == s.claimed) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h = this.nodes.hashCode() * 31;
        h = C2.a_2.d(h, 31, this.serverComplete);
        return Boolean.hashCode(this.claimed) + h;
    }

    @Override
    public final String toString() {
        // The prefix is StarterQuest( rather than the class name.
        StringBuilder sb = new StringBuilder("StarterQuest(nodes=");
        sb.append(this.nodes);
        sb.append(", serverComplete=");
        sb.append(this.serverComplete);
        sb.append(", claimed=");
        return com.badlogic.gdx.math.a_2.m(sb, this.claimed, ")");
    }
}
