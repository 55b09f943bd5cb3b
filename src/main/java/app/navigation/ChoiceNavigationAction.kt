package app.navigation

import android.content.Context
import android.widget.Toast
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import app.R

/**
 * Where the start goes once signing in by device has an outcome: app/account/screen/StateReducer's
 * kind 10 (ChoiceNavigationAction), moved out of StateReducer.kt, whose other kinds belong to other
 * parts. [first] is the context, [second] the nav controller and [third] the start choice; the
 * route's back stack is cleared.
 */
internal class ChoiceNavigationAction(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
) : (GuestLoginOutcome) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: GuestLoginOutcome) {
        val outcome = input
        if (outcome == AuthOutcome.OFFLINE_GUEST) {
            val context = first as Context
            Toast.makeText(context, context.getString(R.string.auth_offline_guest_toast), Toast.LENGTH_LONG).show()
        }
        val choice = third as StartChoiceType
        // An offline guest always goes home. Otherwise the stored choice wins over the
        // outcome, and only a new account with neither choice goes to onboarding.
        val startRoute = when {
            outcome == AuthOutcome.OFFLINE_GUEST -> "home"
            choice == StartChoiceType.GUEST -> "home"
            choice == StartChoiceType.CREATE_PROFILE -> "onboarding"
            outcome == AuthOutcome.NEW_ACCOUNT -> "onboarding"
            else -> "home"
        }
        (second as NavController).navigate(startRoute, NavArgumentConfigurer.clearBackStackOptions as NavOptionsBuilder.() -> Unit)
    }
}
