/*
 * Keeps the calling coroutine busy collecting the view model's Orbit side-effect flow. The
 * constructor stores callbacks, a navigation handler, a context, a params map and the dialog state
 * for the side-effect handling.
 */
package app.home

import android.content.Context
import androidx.compose.runtime.MutableState
import app.navigation.NavRouteHandler
import com.zalritec.khelwala.feature.home.HomeViewModel
import kotlinx.coroutines.flow.collectLatest

internal class SideEffectCollector(
    private val viewModel: HomeViewModel,
    private val onInviteClick: (Any?) -> Unit,
    private val onPlayClick: (Any?) -> Unit,
    private val navRouteHandler: NavRouteHandler,
    private val onDismiss: (Any?) -> Unit,
    private val context: Context,
    private val params: Map<String, String>,
    private val onNavigate: () -> Unit,
    private val showDialogState: MutableState<Boolean>
) {
    /**
     * collectLatest cancels the block still running for the previous side effect when a new one
     * arrives, so only the latest one is processed to the end.
     */
    suspend fun collect() {
        viewModel.container.sideEffectFlow.collectLatest {
        }
    }
}
