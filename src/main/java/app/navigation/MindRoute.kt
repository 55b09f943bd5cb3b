/*
 * Declares the mind-game navigation destination: a route pattern whose query arguments are typed
 * and marked nullable or given defaults, plus a builder for online links. Arguments left out of a
 * link, such as bot, p1 and p2, resolve to null.
 */
package app.navigation

import android.net.Uri
import androidx.navigation.NavType
import androidx.navigation.navArgument
import app.routing.SessionRoute as AbstractSessionController

data object MindRoute : AbstractSessionController(
    route = "mind?game={game}&mode={mode}&bot={bot}&p1={p1}&p2={p2}&room={room}&voice={voice}&online={online}",
    arguments = listOf(
        navArgument("game") { type = NavType.StringType },
        navArgument("mode") { type = NavType.StringType },
        navArgument("bot") { type = NavType.StringType; nullable = true },
        navArgument("p1") { type = NavType.StringType; nullable = true },
        navArgument("p2") { type = NavType.StringType; nullable = true },
        navArgument("room") { type = NavType.StringType; nullable = true },
        navArgument("voice") { type = NavType.BoolType; defaultValue = false },
        navArgument("online") { type = NavType.StringType; nullable = true }
    )
) {
    /**
     * Create navigation URL for online Mind game.
     */
    fun createOnlineLink(game: String, roomId: String, useVoice: Boolean): String {
        // Example: game "x", room "a b" and no voice give
        // mind?game=x&mode=online&room=a%20b&voice=false&online=quick.
        val encodedRoom = Uri.encode(roomId)
        val queueType = if (useVoice) "friends" else "quick"
        return "mind?game=$game&mode=online&room=$encodedRoom&voice=$useVoice&online=$queueType"
    }

    // Gives Mind rather than the data object's default name, MindRoute.
    override fun toString(): String = "Mind"

    /** The route itself, as the graph names it. */
    val MIND: MindRoute get() = this
}
