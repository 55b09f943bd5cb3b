/*
 * Holds one seat's display name, optional avatar, and its computer and owner flags.
 */
package app.bot

data class LocalSeatInfo(
    val name: String,
    val avatar: String?,
    val isComputer: Boolean,
    val isOwner: Boolean
)
