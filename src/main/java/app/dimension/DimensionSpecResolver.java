package app.dimension;

/** A more specific dimension resolver. */
public interface DimensionSpecResolver extends DimensionResolver {}
