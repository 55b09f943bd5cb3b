package app.friends

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.core.Animatable
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.orbitmvi.orbit.syntax.simple.SimpleContext
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce
import app.friends.Friend as FriendItem

/** Loads the friends; without [showSpinner] it is a quiet refresh (no loading flag, no error message). */
internal fun LoadFriendsIntent(viewModel: FriendsViewModel, showSpinner: Boolean) =
    viewModel.loadFriends(isRefresh = !showSpinner)

/** Loads the requests waiting for an answer. */
internal fun LoadPendingRequestsIntent(viewModel: FriendsViewModel) = viewModel.loadFriendRequests()

/** Refreshes friends and requests every 12 s until cancelled (PollFriendsCoroutine). */
internal suspend fun RefreshFriendsJob(viewModel: FriendsViewModel) = PollFriendsCoroutine(viewModel).run()

/** A blank search: no results, not searching. */
internal suspend fun SimpleSyntax<FriendsState, FriendsAction>.ResetFriendsStateAction() =
    reduce { StateReducer.setDisplayed(this) as FriendsState }

/** The friends screen's reducers that take no id. */
internal object FriendsReducers {
    /** A block that failed: the request marker is cleared. */
    val blockFailed: SimpleContext<FriendsState>.() -> FriendsState = { StateReducer.resetAll(this) as FriendsState }
}

/** A friend row's lazy-list key, by friend id. */
internal fun keyAtIndex(friends: List<FriendItem>): (Int) -> Any = { index -> "friend_" + friends[index].id }

/** A friend row's lazy-list content type: every row is a friend card. */
internal fun itemTypeAtIndex(friends: List<FriendItem>): (Int) -> Any? = { _ -> "friend" }

/**
 * Fades a row in the first time its [key] shows ([seen] remembers the keys shown), staggered by its
 * [index]; with [enabled] off it shows at once.
 */
@Composable
internal fun enterOnce(modifier: Modifier, key: String, index: Int, seen: MutableSet<String>, enabled: Boolean): Modifier {
    val progress = remember(key) { Animatable(if (enabled && key !in seen) 0f else 1f) }
    LaunchedEffect(key) { PulseAnimationCoroutine(seen, key, progress, index) }
    return modifier.graphicsLayer(DrawEffectLambda(progress.value, 0))
}

/**
 * Handles the friends view model's effects: messages as toasts, the Undo snackbar of a declined
 * request, and the room a challenge opens ([onAction] with the InviteRequest). [pendingState] is
 * the friend whose sheet closes when the room opens.
 */
internal class SideEffectHandler(
    private val context: Context,
    private val onAction: (Any) -> Unit,
    private val scope: CoroutineScope,
    private val pendingState: MutableState<FriendItem?>,
    private val snackbarHostState: SnackbarHostState,
    private val viewModel: FriendsViewModel,
) : FlowCollector<FriendsAction> {
    override suspend fun emit(value: FriendsAction): Unit = withContext(Dispatchers.Main.immediate) {
        when (value) {
            is ShowError -> Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            is ShowSuccess -> Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            is ShowMessage -> Toast.makeText(context, context.getString(value.resId, value.arg), Toast.LENGTH_SHORT).show()
            is OfferUndoReject -> scope.launch { UndoRemoveSnackbarJob(snackbarHostState, context, viewModel, value)(this) }
            is OpenInviteRoom -> {
                pendingState.value = null
                onAction(value.request)
            }
        }
    }
}
