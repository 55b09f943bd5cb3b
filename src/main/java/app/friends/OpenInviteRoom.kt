/*
 * Friends action that carries one InviteRequest as its payload.
 */
package app.friends

internal data class OpenInviteRoom(val request: InviteRequest) : FriendsAction()
