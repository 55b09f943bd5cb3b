/*
 * Friends action carrying a plain error message string to show.
 */
package app.friends

data class ShowError(val message: String) : FriendsAction()
