package app.ralsatra.ui

import android.content.Context
import android.content.Intent
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import com.zalritec.khelwala.feature.games.ralsatra.RalsatraViewModel

/**
 * The pass and play game's intent (app/ui/game's DispatchLambda kind 9, moved here with the launcher): the route's
 * seats and the player's avatar, none for a guest.
 */
internal fun dispatchPassAndPlayIntent(arg0: Context, target: RalsatraViewModel, arg: String?): Intent {
            val context: Context = arg0 as Context
            val saved: String? = (target as RalsatraViewModel).seats
            return Intent(context, RalsatraActivity::class.java)
                .putExtra("ralsatra_mode", "pass")
                .putExtra("ralsatra_avatar", arg as String?)
                .putExtra("ralsatra_seats", saved)
}
