/*
 * Immutable turn event recording the winning seat and whether it won as the last one left; both
 * fields take part in equals and hashCode.
 */
package app.game.screen;

/** A seat has won; {@code lastStanding} is set when it won by being the last one left. */
public final class Won extends TurnEvent {

    public final int seat;
    /**
     * Tells a win by being the last seat left apart from any other win, so two Won events for one
     * seat can differ.
     */
    public final boolean lastStanding;

    public Won(int seat, boolean lastStanding) {
        this.seat = seat;
        this.lastStanding = lastStanding;
    }

    @Override
    public int seat() {
        return this.seat;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Won)) {
            return false;
        }
        Won other = (Won) o;
        return this.seat == other.seat && this.lastStanding == other.lastStanding;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so seat 1 winning as last
        // standing hashes to 31+1231 = 1262.
        return Integer.hashCode(this.seat) * 31 + Boolean.hashCode(this.lastStanding);
    }

    @Override
    public String toString() {
        // Built by plain concatenation, unlike the other events, which use the StringBuilder
        // helper.
        return "Won(seat=" + this.seat + ", lastStanding=" + this.lastStanding + ")";
    }
}
