/*
 * Immutable turn event recording a handover of the turn from seat to the seat in to;
 * TurnRules.nextTurn emits one on each call, and to equals seat when no other seat is active.
 */
package app.game.screen;

/** The turn passed from {@code seat} to {@code to}. */
public final class TurnPassed extends TurnEvent {

    public final int seat;
    /**
     * Seat that receives the turn.
     */
    public final int to;

    public TurnPassed(int seat, int to) {
        this.seat = seat;
        this.to = to;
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
        if (!(o instanceof TurnPassed)) {
            return false;
        }
        TurnPassed other = (TurnPassed) o;
        // Equal only when both the giving and the receiving seat match.
        return this.seat == other.seat && this.to == other.to;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so a pass from seat 0 to seat 1 hashes to
        // 0*31+1 = 1.
        return Integer.hashCode(this.seat) * 31 + Integer.hashCode(this.to);
    }

    @Override
    public String toString() {
        return androidx.compose.material3.a_2.s(
          new StringBuilder("TurnPassed(seat=").append(this.seat).append(", to="), this.to, ")");
    }
}
