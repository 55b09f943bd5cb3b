/*
 * Maps an integer kind to one navigation step on the held NavHostController, so one class can
 * serve as many different zero-argument screen callbacks. Most kinds pop the back stack, and the
 * rest navigate to a named route, some with a prepared options set from NavOptionsAction or
 * NavOptionSets (imported as GraphicsLayerLambda). invoke returns Unit cast to T for every kind
 * except 28, which returns the controller's navInflater, so the caller must choose a T that
 * matches its kind.
 */
package app.navigation

import androidx.navigation.NavHostController
import app.navigation.NavOptionSets as GraphicsLayerLambda

/**
 * Navigation callback selected by [kind]; kind 28 yields the controller's NavInflater,
 * all others return Unit.
 */
internal class NavAction<T>(
    private val navigator: NavHostController,
    private val kind: Int,
) : () -> T {
    /**
     * The casts to T are unchecked, so a wrong T for a kind does not fail here but where the
     * caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T {
        // The when is used as a statement, so the Boolean result of popBackStack is discarded.
        when (kind) {
            0 -> navigator.popBackStack()
            1 -> navigator.popBackStack()
            2 -> navigator.navigate("home", NavOptionsAction.navigateRouteM)

            3 -> navigator.popBackStack()
            4 -> navigator.navigate("streak_goal", NavOptionsAction.navigateRouteN)

            5 -> navigator.popBackStack()
            6 -> navigator.popBackStack()
            7 -> navigator.popBackStack()

            8 -> navigator.navigate("home", NavOptionsAction.navigateHomeRoute8)
            9 ->
                if (navigator.currentDestination?.route != "login") {
                    navigator.navigate("login", GraphicsLayerLambda.loginRedirectOptions)
                }
            // Kinds 10 and 11 navigate with default options.
            10 -> navigator.navigate("history")
            11 -> navigator.navigate("leaderboard")

            12 -> navigator.popBackStack()
            13 -> navigator.popBackStack()

            14 -> navigator.navigate("home", GraphicsLayerLambda.leaderboardHomeOptions)

            15 -> navigator.navigate("home", GraphicsLayerLambda.onboardingHomeOptions)
            16 -> navigator.navigate("streak", GraphicsLayerLambda.streakOptions)
            17 -> navigator.navigate("streak_goal", GraphicsLayerLambda.streakGoalOptions)

            // CreateRoomRoute.link is cast to String, and the cast throws if it holds another
            // type.
            18 -> navigator.navigate(CreateRoomRoute.link as String)
            19 -> navigator.navigate("notifications", GraphicsLayerLambda.notificationsOptions)
            20 -> navigator.navigate("login", GraphicsLayerLambda.loginOptions)

            21 -> navigator.popBackStack()

            22 -> navigator.popBackStack()
            23 -> navigator.popBackStack()
            24 -> navigator.popBackStack()
            25 -> navigator.popBackStack()
            26 -> navigator.popBackStack()
            27 -> navigator.popBackStack()

            // This early return gives the only result that is not Unit.
            28 -> return navigator.navInflater as T
            else -> navigator.popBackStack()
        }
        // Reached by every kind except 28, including unknown kinds, which fall back to popping the
        // back stack.
        return Unit as T
    }
}
