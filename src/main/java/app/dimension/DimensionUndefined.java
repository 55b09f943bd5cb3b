/*
 * A single shared instance stands for an undefined dimension and prints as Dimension.Undefined.
 */
package app.dimension;

/** An undefined dimension. */
public final class DimensionUndefined extends x3.a_2 {

    public static final DimensionUndefined INSTANCE = new DimensionUndefined();

    @Override
    public String toString() {
        return "Dimension.Undefined";
    }
}
