/*
 * Sends the route for a tab index to onNavigate: 0 is home, 1 is friends, and any other index is
 * account.
 */
package app.navigation

private class NavTabAction(
    private val onNavigate: NavRouteHandler,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> onNavigate("home")
            1 -> onNavigate("friends")
            else -> onNavigate("account")
        }
    }
}
