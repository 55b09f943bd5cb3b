/*
 * Immutable turn event recording the value a seat rolled; seat and value together define equality
 * and the hash.
 */
package app.game.screen;

/** A seat rolled {@code value}. */
public final class Rolled extends TurnEvent {

    public final int seat;
    public final int value;

    public Rolled(int seat, int value) {
        this.seat = seat;
        this.value = value;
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
        if (!(o instanceof Rolled)) {
            return false;
        }
        Rolled other = (Rolled) o;
        // Equal only when both seat and rolled value match.
        return this.seat == other.seat && this.value == other.value;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so seat 2 rolling 5 hashes to 2*31+5 = 67.
        return Integer.hashCode(this.seat) * 31 + Integer.hashCode(this.value);
    }

    @Override
    public String toString() {
        return androidx.compose.material3.a_2.s(
          new StringBuilder("Rolled(seat=").append(this.seat).append(", value="), this.value, ")");
    }
}
