/*
 * Sends the user to the login route and clears the back stack when the session is valid,
 * auto-logout is armed and the expired flag is false. After each check it stores the current
 * expired flag as the armed flag, so navigation follows a true-to-false change of that flag.
 */
package app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import logging.Logger

@Composable
fun AutoLogoutEffect(
    navController: NavHostController,
    sessionValid: State<Boolean>,
    autoLogoutArmed: MutableState<Boolean>,
    tokenExpired: State<Boolean>
) {
    // The block reruns only when one of these two keys changes. A change to autoLogoutArmed alone
    // does not restart it.
    LaunchedEffect(sessionValid.value, tokenExpired.value) {
        if (sessionValid.value && autoLogoutArmed.value && !tokenExpired.value) {
            Logger.debug("Auto-logout: Token expired, navigating to login")
            val current = navController.currentDestination?.route
            if (current != "login") {
                navController.navigate("login") {
                    // popUpTo(0) with inclusive removes every back stack entry, so back cannot
                    // return to the previous screens.
                    popUpTo(0) { inclusive = true }
                }
            }
        }
        if (sessionValid.value) {
            // The next run reads this as the previous expired value. For example, expired true and
            // then false triggers navigation on the second run.
            autoLogoutArmed.value = tokenExpired.value
        }
    }
}
