/*
 * Bundles everything a create-room screen needs into one object whose composable invoke renders
 * CreateRoomScreen with those values. The screen can then be passed around and drawn later by
 * calling the object like a function.
 */
package matchsearch

import androidx.compose.runtime.Composable
import app.account.screen.NavAction
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel

class MatchSearchScreenUpdate(
    val screenState: (String, String, Int, String) -> Unit,
    val actions: NavAction,
    val title: String,
    val subtitle: String,
    val gameType: String,
    val seats: Int,
    val isPrivate: Boolean,
    val onBack: () -> Unit,
    val model: CreateRoomViewModel,
) {
    @Composable
    operator fun invoke() {
        CreateRoomScreen(screenState, actions, title, subtitle, gameType, seats, isPrivate, onBack, model)
    }
}
