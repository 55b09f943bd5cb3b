/*
 * Immutable value holding three fields; equals, hashCode and toString each use all three, routing
 * the packed origin through Offset's helpers.
 */
package app.quest;

import androidx.compose.ui.geometry.Offset;

// burst effect state: a unique key, the origin Offset and the xp amount shown.
public final class Burst {
    /**
     * BurstOriginEffect fills this with System.nanoTime(), so bursts created at different moments
     * differ even with the same origin and xp.
     */
    public final long key;
    public final long origin;
    public final int xp;

    public Burst(long key, long origin, int xp) {
        this.key = key;
        this.origin = origin;
        this.xp = xp;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Burst)) {
            return false;
        }
        Burst b = (Burst) o;
        if (this.key == b.key && Offset.equals_impl0(this.origin, b.origin) && this.xp == b.xp) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long j = this.key;
        // Folds key (high and low halves XORed), then origin, then xp, with multiplier 31; for key
        // 1 the key part is 1, times 31 gives 31 before the origin hash is added.
        return Integer.hashCode(this.xp) + ((Offset.hashCode_impl(this.origin) + ((((int) (j ^ (j >>> 32))) + 0) * 31)) * 31);
    }

    @Override
    public final String toString() {
        String offsetStr = Offset.toString_impl(this.origin);
        StringBuilder sb = new StringBuilder("Burst(key=");
        sb.append(this.key);
        sb.append(", origin=");
        sb.append(offsetStr);
        sb.append(", xp=");
        sb.append(this.xp);
        sb.append(")");
        return sb.toString();
    }
}
