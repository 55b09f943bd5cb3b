/*
 * Friends action carrying a plain success message string to show.
 */
package app.friends

data class ShowSuccess(val message: String) : FriendsAction()
