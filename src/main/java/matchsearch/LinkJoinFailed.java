/*
 * An effect that carries the string resource to show when joining a room from a link fails.
 * JoinStatus pairs each failure reason with the resource to pass in here.
 */
package matchsearch;

import com.zalritec.khelwala.R;

public final class LinkJoinFailed implements CreateRoomEffect {
    public final int messageRes;

    /** Why joining from a link failed; [code] is the message shown. */
    public enum JoinStatus {
        FULL(R.string.link_join_full),
        EXPIRED(R.string.link_join_expired),
        UPDATE_REQUIRED(R.string.link_join_update_required),
        BLOCKED(R.string.link_join_blocked),
        OTHER(R.string.link_join_failed);

        public final int code;

        JoinStatus(int code) {
            this.code = code;
        }
    }

    public LinkJoinFailed(int messageRes) {
        this.messageRes = messageRes;
    }

    /**
     * Equality and hash depend only on messageRes. So two instances built from the same resource,
     * for example both from FULL's code, are equal and hash alike.
     */
    @Override
    public final boolean equals(Object other) {
        // The same reference is equal at once; otherwise a different class or a different resource
        // gives false.
        if(this != other) {
            if(!(other instanceof LinkJoinFailed)) {
                return false;
            }
            if(this.messageRes != ((LinkJoinFailed) other).messageRes) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.messageRes);
    }

    @Override
    public final String toString() {
        return "LinkJoinFailed(messageRes=" + this.messageRes + ")";
    }
}
