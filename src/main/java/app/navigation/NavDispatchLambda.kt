package app.navigation

import android.net.Uri
import androidx.navigation.NavHostController
import app.notification.DeepLinkRouter
import app.notification.DeepLinks
import app.notification.UpdateRoute
import app.notification.inbox.InboxItem
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.navigation.NavigationViewModel
import game.MindBot

/**
 * app/ui/game/DispatchLambda's navigation kinds, moved out of DispatchLambda.kt (whose other kinds are
 * other screens' and library internals): 19 opens an inbox item's deep link (ViewModelNavAction), 21
 * starts a mind game against the bot picked on the bots screen.
 */
class NavDispatchLambda(
    val kind: Int,
    val target: Any?,
    val arg: Any?
) : (Any?) -> Unit {
    override fun invoke(arg0: Any?) = when (kind) {
        19 -> {
            val table = arg0 as InboxItem
            val handler = DeepLinkRouter.resolveRoute(table.deepLink, table.type)
            // The update route triggers an update check and the DeepLinks route does nothing. Any
            // other route navigates only when routeOf resolves it.
            if (handler == UpdateRoute) {
                (target as NavigationViewModel).checkForUpdate(true)
            } else if (handler != DeepLinks) {
                val observer = DeepLinkRouter.routeOf(handler)
                if (observer != null) {
                    (arg as NavHostController).navigate(observer, NavOptionsAction.fromInbox)
                }
            }
            Unit
        }
        21 -> {
            val handler = arg0 as MindBot
            val placeholder: String = (arg as GameType).id
            // The bot id is URL-encoded so characters like spaces or "&" cannot break the query.
            // An id "a b" becomes "a%20b".
            val reaction = "mind?game=" + placeholder + "&mode=ai&bot=" + Uri.encode(handler.id)
            (target as NavHostController).navigate(reaction)
            Unit
        }
        else -> error("No navigation kind $kind")
    }
}
