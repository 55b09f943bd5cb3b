package app.game.screen;

/**
 * A board jump — arriving on {@code from} throws you to {@code to}.
 * <p>
 * A ladder carries you up (`to` is above `from`); a snake carries you down.
 */
public final class Jump {

    public final int from;
    public final int to;

    /**
     * Neither end is checked here. Board rejects ladders or snakes whose ends are out of order or
     * off the board.
     */
    public Jump(int from, int to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Jump)) {
            return false;
        }
        Jump other = (Jump) o;
        return this.from == other.from && this.to == other.to;
    }

    @Override
    public int hashCode() {
        // from 2, to 39 hashes to 2 × 31 + 39 = 101.
        return Integer.hashCode(this.from) * 31 + Integer.hashCode(this.to);
    }

    @Override
    public String toString() {
        return androidx.compose.material3.a_2.s(
          new StringBuilder("Jump(from=").append(this.from).append(", to="), this.to, ")");
    }
}
