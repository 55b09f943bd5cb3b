/*
 * Defines the chess destination's route pattern with eight optional query arguments, each with its
 * default configured by NavArgumentConfigurer, and builds the concrete link for entering an online
 * room. createOnlineLink forwards to createOnlineRoute. Equality treats every ChessRoute reference
 * as the same destination.
 */
package app.navigation

import android.net.Uri
import androidx.navigation.navArgument
import app.routing.Route

/**
 * Chess destination; [createOnlineRoute] builds the link for joining an online room.
 */
object ChessRoute : Route(
    "chess?mode={mode}&diff={diff}&side={side}&p1={p1}&p2={p2}&room={room}&voice={voice}&online={online}",
    args = listOf(
        navArgument("mode", NavArgumentConfigurer.navArgAiAlt),
        navArgument("diff", NavArgumentConfigurer.navArgMediumAlt),
        navArgument("side", NavArgumentConfigurer.navArgZeroInt),
        navArgument("p1", NavArgumentConfigurer.navArgNullableThird),
        navArgument("p2", NavArgumentConfigurer.navArgNullableFourth),
        navArgument("room", NavArgumentConfigurer.navArgNullableFifth),
        navArgument("voice", NavArgumentConfigurer.navArgFalseAlt),
        navArgument("online", NavArgumentConfigurer.navArgQuickAlt)
    )
) {
    /**
     * Only mode, room, voice and online are set, so diff, side, p1 and p2 take their argument
     * defaults. Example: roomId "a b" with isFriendMatch false gives
     * chess?mode=online&room=a%20b&voice=false&online=quick.
     */
    fun createOnlineRoute(roomId: String, isFriendMatch: Boolean): String {
        val friendsFlag = if (isFriendMatch) "friends" else "quick"
        // Uri.encode keeps characters such as & or = inside the room id from splitting the query
        // string.
        return "chess?mode=online&room=${Uri.encode(roomId)}&voice=$isFriendMatch&online=$friendsFlag"
    }

    /** [createOnlineRoute] under the name the room and match handlers call. */
    fun createOnlineLink(roomId: String, isFriendMatch: Boolean): String = createOnlineRoute(roomId, isFriendMatch)

    /**
     * Any ChessRoute counts as equal, and because ChessRoute is an object there is only one
     * instance, so this agrees with identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is ChessRoute
    }

    /**
     * A fixed constant keeps hashCode consistent with equals for the single instance.
     */
    override fun hashCode(): Int = 1723273824

    override fun toString(): String = "Chess"

    /** The route itself, as the graph names it. */
    val CHESS: ChessRoute get() = this
}
