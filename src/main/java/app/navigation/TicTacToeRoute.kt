package app.navigation

import android.net.Uri
import androidx.navigation.NavType
import androidx.navigation.navArgument
import app.routing.SessionRoute as AbstractSessionController

data object TicTacToeRoute : AbstractSessionController(
    route = "tictactoe?mode={mode}&diff={diff}&p1={p1}&p2={p2}&room={room}&voice={voice}&online={online}",
    arguments = listOf(
        navArgument("mode") { type = NavType.StringType },
        navArgument("diff") { type = NavType.StringType; nullable = true },
        navArgument("p1") { type = NavType.StringType; nullable = true },
        navArgument("p2") { type = NavType.StringType; nullable = true },
        navArgument("room") { type = NavType.StringType; nullable = true },
        navArgument("voice") { type = NavType.BoolType; defaultValue = false },
        navArgument("online") { type = NavType.StringType; defaultValue = "quick" }
    )
) {
    /**
     * Create navigation URL for online TicTacToe game.
     */
    fun createOnlineLink(roomId: String, useVoice: Boolean): String {
        // Percent-encodes the room id so it cannot split the query; for example "a&b" becomes
        // "a%26b".
        val encodedRoom = Uri.encode(roomId)
        val queueType = if (useVoice) "friends" else "quick"
        // diff, p1 and p2 fall back to null. Unlike the other routes, online has the
        // default quick.
        return "tictactoe?mode=online&room=$encodedRoom&voice=$useVoice&online=$queueType"
    }

    override fun toString(): String = "TicTacToe"

    /** The route itself, as the graph and the nav options name it. */
    val TIC_TAC_TOE: TicTacToeRoute get() = this
}
