/*
 * Friends action naming a string resource plus an optional format argument.
 */
package app.friends

import androidx.annotation.StringRes

data class ShowMessage(@StringRes val resId: Int, val arg: String?) : FriendsAction()
