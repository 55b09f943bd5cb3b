/*
 * Value type for a strictly positive pixel count, compared and hashed by that count and printed as
 * the bare number.
 */
package app.dimension;

/** A dimension in pixels; the value must be > 0. */
public final class DimensionPx extends x3.a_2 {
    public final int px;

    public DimensionPx(int px) {
        this.px = px;
        // Zero or negative input, e.g. 0 or -5, throws IllegalArgumentException.
        if (px <= 0) {
            throw new IllegalArgumentException("px must be > 0.");
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        return other instanceof DimensionPx && px == ((DimensionPx) other).px;
    }

    @Override
    public int hashCode() {
        return px;
    }

    @Override
    public String toString() {
        return String.valueOf(px);
    }
}
