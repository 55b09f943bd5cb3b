/*
 * Immutable turn event recording that a seat's turn was skipped; two instances are equal exactly
 * when their seat numbers match.
 */
package app.game.screen;

/** A seat's turn was skipped. */
public final class Skipped extends TurnEvent {

    /**
     * Returned by seat() so code holding a plain TurnEvent can read it.
     */
    public final int seat;

    public Skipped(int seat) {
        this.seat = seat;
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
        if (!(o instanceof Skipped)) {
            return false;
        }
        Skipped other = (Skipped) o;
        return this.seat == other.seat;
    }

    @Override
    public int hashCode() {
        // Hashes the seat alone, matching equals, so equal events share a hash code.
        return Integer.hashCode(this.seat);
    }

    @Override
    public String toString() {
        return androidx.compose.material3.a_2.s(new StringBuilder("Skipped(seat="), this.seat, ")");
    }
}
