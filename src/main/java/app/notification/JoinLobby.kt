/*
 * Declares the InviteOutcome that carries the room id to join.
 */
package app.notification

data class Join(val roomId: String) : InviteOutcome()
