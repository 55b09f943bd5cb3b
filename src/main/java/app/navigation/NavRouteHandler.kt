/*
 * A single function type whose fixed routeId picks one navigation action; the input is cast to the
 * type that id expects, and every known id returns Unit. Ids 0 to 8 cover tab switching, starting
 * tic-tac-toe, chess or ralsatra (online room or local two-player game), a room for a friend, an
 * invite, a ludo mode, a room id and a game hub. Input of the wrong type throws
 * ClassCastException, and an unknown id throws IllegalStateException.
 */
package app.navigation

import androidx.navigation.NavController
import androidx.navigation.NavDestination
import app.friends.InviteRequest

/**
 * Implementing (Any?) -> Any lets an instance be passed straight in as a callback such as
 * onTabSelected; each action needs its own instance because the id is fixed.
 */
internal class NavRouteHandler(
        private val routeId: Int,
        private val navController: NavController
) : (Any?) -> Any {

        /** The handler under its other names (FreezeShieldUpdate, NavigatorAction), controller first. */
        constructor(navController: NavController, routeId: Int) : this(routeId, navController)

        override fun invoke(input: Any?): Any = when (routeId) {
            // Popping up to Home with saveState and restoreState keeps each tab's back stack, and
            // launchSingleTop avoids stacking the same tab twice.
            0 -> {
                val route = input as String
                Unit.also {
                    navController.navigate(route) {
                        popUpTo(Screen.Home.route) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                }
            }
            1 -> {
                val isOnline = input as Boolean
                // true opens an online room for the game; false builds a local 2P route. Nothing
                // is popped, unlike the tab switch.
                val route = if (isOnline) Screen.CreateRoom.createRoute(gameId = "tictactoe")
                else GameViewModel.createGameRoute(mode = "2P", gameType = "tictactoe")
                Unit.also { navController.navigate(route) { launchSingleTop = true } }
            }
            2 -> {
                val route = input as String
                // The input string is used as the friendId of a new room, not as a route.
                Unit.also { navController.navigate(Screen.CreateRoom.createRoute(friendId = route)) }
            }
            3 -> {
                // The invite's friend, game and player count all go into one room route.
                val req = input as InviteRequest
                Unit.also {
                    navController.navigate(
                            Screen.CreateRoom.createRoute(
                                    friendId = req.friendId,
                                    gameId = req.gameId,
                                    playerCount = req.players
                            )
                    )
                }
            }
            4 -> {
                // The input is the ludo mode passed to the game route.
                val mode = input as String
                Unit.also {
                    navController.navigate(
                            GameViewModel.createGameRoute(mode = mode, gameType = "ludo")
                    )
                }
            }
            5 -> {
                val roomId = input as String
                Unit.also { navController.navigate(Screen.CreateRoom.createRoute(roomId = roomId)) }
            }
            6 -> {
                val gameId = input as String
                // gameId is inserted as is into the game_hub path.
                Unit.also { navController.navigate("game_hub/$gameId") }
            }
            7 -> {
                val isOnline = input as Boolean
                val route = if (isOnline)
                    Screen.CreateRoom.createRoute(gameId = "chess")
                else
                    GameViewModel.createGameRoute(mode = "2P", gameType = "chess")
                Unit.also { navController.navigate(route) { launchSingleTop = true } }
            }
            8 -> {
                val isOnline = input as Boolean
                val route = if (isOnline)
                    Screen.CreateRoom.createRoute(gameId = "ralsatra")
                else
                    GameViewModel.createGameRoute(mode = "2P", gameType = "ralsatra")
                Unit.also {
                    navController.navigate(route) {
                        // Unlike tic-tac-toe and chess, ralsatra also clears back to Home while
                        // saving and restoring state.
                        popUpTo(Screen.Home.route) { saveState = true }
                        restoreState = true
                        launchSingleTop = true
                    }
                }
            }
            else -> {
                // Any other id was NavController's own back-stack predicate (library code, whose
                // map is private there); no route of the app has it.
                val destination = (input as NavDestination)
                error("No navigation route $routeId for ${destination.route}")
            }
        }
}
