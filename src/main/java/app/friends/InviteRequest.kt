/*
 * Carries one invite: friend id, game id and player count.
 */
package app.friends

internal data class InviteRequest(val friendId: String, val gameId: String, val players: Int)
