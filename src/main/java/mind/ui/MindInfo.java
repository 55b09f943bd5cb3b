/*
 * Immutable value of four integers whose equality, hash and text are all built from all four. The
 * constructor takes tag first, then length, subtitle and howTo, which differs from the order the
 * fields are declared in.
 */
package mind.ui;


public final class MindInfo {
    public final int length;
    public final int subtitle;
    public final int tag;
    public final int howTo;

    public MindInfo(int tag, int length, int subtitle, int howTo) {
        this.tag = tag;
        this.length = length;
        this.subtitle = subtitle;
        this.howTo = howTo;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MindInfo)) {
            return false;
        }
        MindInfo mindInfo = (MindInfo) obj;
        return this.tag == mindInfo.tag && this.length == mindInfo.length && this.subtitle == mindInfo.subtitle && this.howTo == mindInfo.howTo;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the order tag, length, subtitle, howTo with multiplier 31: for 1,
        // 2, 3, 4 this gives ((1*31+2)*31+3)*31+4 = 31810.
        return ((Integer.hashCode(this.tag) * 31 + Integer.hashCode(this.length)) * 31 + Integer.hashCode(this.subtitle)) * 31 + Integer.hashCode(this.howTo);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MindInfo(tag=");
        sb.append(this.tag);
        sb.append(", length=");
        sb.append(this.length);
        sb.append(", subtitle=");
        sb.append(this.subtitle);
        sb.append(", howTo=");
        // Produces, for example, MindInfo(tag=1, length=2, subtitle=3, howTo=4).
        return sb.append(this.howTo).append(")").toString();
    }
}
