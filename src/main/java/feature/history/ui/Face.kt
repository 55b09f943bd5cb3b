/*
 * Holds an optional avatar and name; either may be null.
 */
package feature.history.ui

private data class Face(
    val avatar: String?,
    val name: String?,
)
