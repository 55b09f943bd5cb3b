/*
 * Feeds each emission of the session's state flow to a SideEffectHandler of kind 1. The Ref
 * holders let the handler keep its counts and flags from one emission to the next.
 */
package app.ralsatra

import app.navigation.SideEffectHandler
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import kotlin.jvm.internal.Ref

/** Collects the session state into the activity's side-effect handler; never returns. */
suspend fun collectRalsatraState(activity: RalsatraActivity) {
    // The last-seen holders start at -1. pendingCount and handled keep their defaults of 0 and
    // false.
    val lastPlayerCount = Ref.IntRef()
    lastPlayerCount.element = -1
    val lastGameState = Ref.IntRef()
    lastGameState.element = -1
    val pendingCount = Ref.IntRef()
    val handled = Ref.BooleanRef()
    activity.session.stateView.flow.collect(
        SideEffectHandler(
            lastPlayerCount,
            lastGameState,
            pendingCount,
            activity,
            handled,
            1,
        ),
    )
}
