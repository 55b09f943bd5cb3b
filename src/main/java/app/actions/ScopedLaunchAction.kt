package app.actions

import android.content.Context
import app.events.NotificationRoutes
import com.zalritec.khelwala.navigation.NavigationViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Home's "play" on an engagement item: the item's game opens in its hub, through the route that the
 * navigation host opens (NotificationRoutes.pendingRoute).
 */
class ScopedLaunchAction(
    private val scope: CoroutineScope,
    private val navigationViewModel: NavigationViewModel,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(gameId: String) {
        NotificationRoutes.pendingRoute.value = "game_hub/$gameId"
    }
}
