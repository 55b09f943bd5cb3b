/*
 * Immutable turn event recording that a seat rolled three sixes in a row; two instances are equal
 * exactly when their seat numbers match.
 */
package app.game.screen;

/** Three sixes in a row. */
public final class ThreeSixes extends TurnEvent {

    /**
     * Returned by seat() so code holding a plain TurnEvent can read it.
     */
    public final int seat;

    public ThreeSixes(int seat) {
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
        if (!(o instanceof ThreeSixes)) {
            return false;
        }
        ThreeSixes other = (ThreeSixes) o;
        return this.seat == other.seat;
    }

    @Override
    public int hashCode() {
        // Hashes the seat alone, matching equals, so equal events share a hash code.
        return Integer.hashCode(this.seat);
    }

    @Override
    public String toString() {
        return androidx.compose.material3.a_2.s(new StringBuilder("ThreeSixes(seat="), this.seat, ")");
    }
}
