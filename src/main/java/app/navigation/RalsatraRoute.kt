/*
 * Defines the ralsatra destination's route pattern with six optional query arguments and builds
 * the link for entering an online room. createOnlineLink forwards to createOnlineRoute, and
 * equality treats every RalsatraRoute reference as one destination.
 */
package app.navigation

import android.net.Uri
import androidx.navigation.navArgument
import app.routing.Route

/**
 * Ralsatra destination; [createOnlineRoute] builds the link for joining an online room.
 */
internal object RalsatraRoute : Route(
    "ralsatra?mode={mode}&diff={diff}&seats={seats}&room={room}&voice={voice}&online={online}",
    args = listOf(
        navArgument("mode", NavArgumentConfigurer.navArgAi),
        navArgument("diff", NavArgumentConfigurer.navArgMedium),
        navArgument("seats", NavArgumentConfigurer.navArgNullable),
        navArgument("room", NavArgumentConfigurer.navArgNullableAlt),
        navArgument("voice", NavArgumentConfigurer.navArgFalse),
        navArgument("online", NavArgumentConfigurer.navArgQuick)
    )
) {
    /**
     * Only mode, room, voice and online are set, so diff and seats keep their defaults. Example:
     * room "r1" with isFriendMatch true gives
     * ralsatra?mode=online&room=r1&voice=true&online=friends.
     */
    fun createOnlineRoute(roomId: String, isFriendMatch: Boolean): String {
        val friendsFlag = if (isFriendMatch) "friends" else "quick"
        return "ralsatra?mode=online&room=${Uri.encode(roomId)}&voice=$isFriendMatch&online=$friendsFlag"
    }

    /**
     * RalsatraRoute is an object with a single instance, so this type check agrees with identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is RalsatraRoute
    }

    /**
     * A constant hash stays consistent with equals.
     */
    override fun hashCode(): Int = 1875802652

    override fun toString(): String = "Ralsatra"

    /** The graph registers the destination under this name. */
    val RALSATRA: RalsatraRoute get() = this

    /** The game launcher's name for [createOnlineRoute]. */
    fun createOnlineLink(roomId: String, isFriendMatch: Boolean): String = createOnlineRoute(roomId, isFriendMatch)
}
