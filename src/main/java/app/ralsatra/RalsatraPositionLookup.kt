package app.ralsatra

import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity

/**
 * Voice callbacks of [RalsatraActivity].
 * 0 = seat position lookup for a player id; any other kind = speaking set changed -> UI refresh on the main thread.
 */
class RalsatraPositionLookup(
    private val activity: RalsatraActivity,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? =
        when (kind) {

            0 -> {
                // Throws ClassCastException if the argument is not a String.
                val playerId = it as String
                val game = activity.game
                // Null when there is no render state or no seat for the id; otherwise [x, y,
                // avatar size].
                game.renderState?.let { room ->
                    // players may not be set yet
                    val players =
                        try {
                            game.players
                        } catch (e: UninitializedPropertyAccessException) {
                            // The lookup then yields null instead of propagating the exception.
                            null
                        }
                    players?.seatOf(
                        room,
                        playerId,
                    )?.let { (x, y) ->
                        floatArrayOf(
                            x,
                            y,
                            game.players.avatarSize,
                        )
                    }
                }
            }

            else -> {
                it as Set<*>
                // Voice callbacks may arrive off the main thread; runOnUiThread posts the refresh,
                // or runs it at once when already on the main thread.
                activity.runOnUiThread(
                    RalsatraActivityTask(activity, 4),
                )
                Unit
            }
        }
}
