/*
 * Immutable turn event recording that a seat gets another turn; two instances are equal exactly
 * when their seat numbers match.
 */
package app.game.screen;

/** A seat gets another turn. */
public final class ExtraTurn extends TurnEvent {

    /**
     * Returned by seat() so code holding a plain TurnEvent can read it.
     */
    public final int seat;

    public ExtraTurn(int seat) {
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
        if (!(o instanceof ExtraTurn)) {
            return false;
        }
        ExtraTurn other = (ExtraTurn) o;
        return this.seat == other.seat;
    }

    @Override
    public int hashCode() {
        // Hashes the seat alone, matching equals, so equal events share a hash code.
        return Integer.hashCode(this.seat);
    }

    @Override
    public String toString() {
        return androidx.compose.material3.a_2.s(new StringBuilder("ExtraTurn(seat="), this.seat, ")");
    }
}
