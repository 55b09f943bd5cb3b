/*
 * Immutable turn event holding the seat that slid and the snake's start and end squares; all three
 * fields take part in equals and hashCode, so events compare by value.
 */
package app.game.screen;

/** A seat slid down a snake from {@code from} to {@code to}. */
public final class Snake extends TurnEvent {

    public final int seat;
    /**
     * Start and end squares of the slide, as given by the creator; the constructor does not check
     * that to is below from.
     */
    public final int from;
    public final int to;

    public Snake(int seat, int from, int to) {
        this.seat = seat;
        this.from = from;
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
        if (!(o instanceof Snake)) {
            return false;
        }
        Snake other = (Snake) o;
        // Equal only when seat, from and to all match; a slide by another seat on the same squares
        // differs.
        return this.seat == other.seat && this.from == other.from && this.to == other.to;
    }

    @Override
    public int hashCode() {
        // Starts from the seat's hash times 31, passes it with from to the helper, then adds the
        // hash of to.
        int result = androidx.compose.foundation.b_2.c(this.from, Integer.hashCode(this.seat) * 31, 31);
        return result + Integer.hashCode(this.to);
    }

    @Override
    public String toString() {
        return androidx.compose.material3.a_2.s(new StringBuilder("Snake(seat=").append(this.seat)
          .append(", from=").append(this.from).append(", to="), this.to, ")");
    }
}
