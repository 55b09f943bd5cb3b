/*
 * Shared no-argument action that does nothing when invoked.
 */
package app.update

internal val NO_OP: () -> Unit = {}
