/*
 * Declares the Snakes navigation destination with typed query arguments. A link built by
 * createOnlineLink leaves cpu at its default 1 and seats at null, and carries the seat count in
 * players instead.
 */
package app.navigation

import android.net.Uri
import androidx.navigation.NavType
import androidx.navigation.navArgument
import app.routing.SessionRoute as AbstractSessionController

data object SnakesRoute : AbstractSessionController(
    route = "snakes?mode={mode}&cpu={cpu}&seats={seats}&room={room}&voice={voice}&online={online}&players={players}",
    arguments = listOf(
        navArgument("mode") { type = NavType.StringType },
        navArgument("cpu") { type = NavType.IntType; defaultValue = 1 },
        navArgument("seats") { type = NavType.StringType; nullable = true },
        navArgument("room") { type = NavType.StringType; nullable = true },
        navArgument("voice") { type = NavType.BoolType; defaultValue = false },
        navArgument("online") { type = NavType.StringType; nullable = true },
        navArgument("players") { type = NavType.IntType; defaultValue = 2 }
    )
) {
    /**
     * Create navigation URL for online Snakes game.
     */
    fun createOnlineLink(roomId: String, seats: Int, useVoice: Boolean): String {
        val encodedRoom = Uri.encode(roomId)
        val queueType = if (useVoice) "friends" else "quick"
        // Example: room "r1", 4 seats and no voice give
        // snakes?mode=online&room=r1&voice=false&online=quick&players=4. If players is omitted, it
        // defaults to 2.
        return "snakes?mode=online&room=$encodedRoom&voice=$useVoice&online=$queueType&players=$seats"
    }

    // Gives Snakes instead of the default name, SnakesRoute.
    override fun toString(): String = "Snakes"

    /** The graph registers the destination under this name. */
    val SNAKES: SnakesRoute get() = this
}
