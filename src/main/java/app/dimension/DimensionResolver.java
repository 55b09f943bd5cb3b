package app.dimension;

/** Resolves a dimension. */
public interface DimensionResolver {

    /**
     * Returns Object, so callers must check the result's type.
     */
    Object resolve(w0.h_2 context);
}
