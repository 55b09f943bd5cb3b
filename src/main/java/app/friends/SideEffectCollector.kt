/*
 * Collects the view model's side-effect flow and passes each effect to a handler built from the
 * captured context, action callback, scope, pending friend state, snackbar host and view model.
 * The collect call suspends until the flow completes or the calling coroutine is cancelled, so
 * invoke does not return while collection is active.
 */
package app.friends

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import kotlinx.coroutines.CoroutineScope
import app.friends.Friend as FriendItem

class SideEffectCollector : suspend (CoroutineScope) -> Unit {
    private val viewModel: FriendsViewModel
    private val context: Context
    private val onAction: (Any) -> Unit
    private val scope: CoroutineScope
    private val pendingState: MutableState<FriendItem?>
    private val snackbarHostState: SnackbarHostState

    constructor(
        viewModel: FriendsViewModel,
        context: Context,
        onAction: (Any) -> Unit,
        scope: CoroutineScope,
        pendingState: MutableState<FriendItem?>,
        snackbarHostState: SnackbarHostState,
    ) : super() {
        this.viewModel = viewModel
        this.context = context
        this.onAction = onAction
        this.scope = scope
        this.pendingState = pendingState
        this.snackbarHostState = snackbarHostState
    }

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The handler gets the stored scope, not the one passed to invoke, so any work it launches
        // runs in the stored scope.
        viewModel.container.sideEffectFlow.collect(
            SideEffectHandler(
                context,
                onAction,
                scope,
                pendingState,
                snackbarHostState,
                viewModel
            )
        )
    }
}
