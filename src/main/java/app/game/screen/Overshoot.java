/*
 * Immutable turn event recording the seat, the square it stood on and the rolled value for a roll
 * that would overshoot the board. All three fields take part in equals and hashCode.
 */
package app.game.screen;

/** A roll of {@code value} from {@code position} that would overshoot the board. */
public final class Overshoot extends TurnEvent {

    public final int seat;
    /**
     * Square the seat stood on when it rolled; value is the die result that was not applied.
     */
    public final int position;
    public final int value;

    public Overshoot(int seat, int position, int value) {
        this.seat = seat;
        this.position = position;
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
        if (!(o instanceof Overshoot)) {
            return false;
        }
        Overshoot other = (Overshoot) o;
        // Equal only when seat, position and value all match.
        return this.seat == other.seat && this.position == other.position && this.value == other.value;
    }

    @Override
    public int hashCode() {
        // Starts from the seat's hash times 31, passes it with position to the helper, then adds
        // the hash of value.
        int result = androidx.compose.foundation.b_2.c(this.position, Integer.hashCode(this.seat) * 31, 31);
        return result + Integer.hashCode(this.value);
    }

    @Override
    public String toString() {
        return androidx.compose.material3.a_2.s(new StringBuilder("Overshoot(seat=").append(this.seat)
          .append(", position=").append(this.position).append(", value="), this.value, ")");
    }
}
