/*
 * Formats one byte as two lowercase hex digits, e.g. -1 gives ff.
 */
package app.update

internal val HEX_FORMATTER: (Byte) -> CharSequence = { "%02x".format(it) }
