/*
 * Friends action that carries the requestId whose rejection is undone.
 */
package app.friends

internal data class OfferUndoReject(val requestId: String) : FriendsAction()
