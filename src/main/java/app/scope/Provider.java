/*
 * Marker subtype of a_2 that adds no members; ScopedProvider.of takes it as the delegate type.
 */
package app.scope;

import h3.a_2;

public interface Provider extends a_2 {
}
