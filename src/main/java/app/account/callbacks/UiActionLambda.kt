/*
 * One Function0 class stands in for many small UI callbacks: the constructor stores an integer
 * kind and two captured values, and invoke switches on kind, casts first and second to the types
 * that branch expects, and performs that branch's action. Because the casts happen only inside
 * invoke, a mismatched kind and argument pair fails with a cast error when the callback fires, not
 * when it is built. Most branches return Unit; kinds 17 and 18 return a built value instead.
 */
package app.account.callbacks

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.viewModelScope
import app.account.screen.AccountState
import app.account.screen.ActionLambda
import app.account.screen.ViewModelUriLambda
import app.chess.ChessUiState
import app.chess.GameSession
import app.friends.SearchUser
import app.home.HomeEventHandler
import app.leaderboard.LeaderboardState
import app.navigation.NavAction
import app.share.ShareLinks
import app.ui.game.DispatchLambda
import app.ui.game.EmojiChatState
import app.ui.game.FeedItem
import chess.PieceType
import com.zalritec.khelwala.core.model.FriendRequest
import com.zalritec.khelwala.core.model.GameInvite
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.domain.repository.BlockedPlayer
import com.zalritec.khelwala.domain.repository.Buddy
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import com.zalritec.khelwala.feature.history.HistoryViewModel
import com.zalritec.khelwala.feature.home.streak.StreakViewModel
import com.zalritec.khelwala.feature.leaderboard.LeaderboardViewModel
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import feature.history.ui.HistoryState
import game.MindBot
import java.io.File
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import matchsearch.CreateRoomState
import matchsearch.LobbyPlayer
import mind.ui.MindActionHandler
import org.orbitmvi.orbit.syntax.simple.intent
import streak.ui.StreakBuddyLambda
import X3.o_2
import X3.p_2

// Shared callback body; `kind` selects which action runs with the captured `first` and `second`.
class UiActionLambda(val kind: Int, val first: Any?, val second: Any?) : Function0<Any?> {

    // Runs both callbacks in order.
    constructor(first: Function0<*>, second: Function0<*>) : this(27, first, second)

    override fun invoke(): Any? {
        when (kind) {
            // With a safe call, the argument is evaluated only when first is non-null, so a null
            // first skips the call and never casts second.
            0 -> {
                (first as Function1<Any?, Unit>?)?.invoke((second as BannerData).actionPayload)
                return Unit
            }
            1 -> {
                (first as EmojiChatState).reactions.remove(second as FeedItem)
                return Unit
            }
            // The flag is cleared before the action runs, so the dialog is already closed even if
            // the action throws.
            2 -> {
                (second as MutableState<Boolean>).value = false
                (first as ActionLambda).invoke()
                return Unit
            }
            // While a deletion is in progress, dismissal is ignored and the dialog stays open.
            3 -> {
                if (!(first as State<AccountState>).value.isDeleting) {
                    (second as MutableState<Boolean>).value = false
                }
                return Unit
            }
            4 -> {
                (first as ViewModelUriLambda).invoke(second as BlockedPlayer)
                return Unit
            }
            // Clears the query field and reruns the search with an empty query, keeping the text
            // box and the results in step.
            5 -> {
                (second as MutableState<String>).value = ""
                (first as FriendsViewModel).searchUsers("")
                return Unit
            }
            // The id is read outside the intent block, so the block captures only the id and not
            // the SearchUser object.
            6 -> {
                val userId = (second as SearchUser).id
                (first as FriendsViewModel).intent { sendFriendRequest(userId) }
                return Unit
            }
            // A null pendingPromotion makes this a no-op, so a second tap after the promotion has
            // been consumed does nothing. The flag is cleared before onMove runs, so the move is
            // made with no promotion pending. The pair's first and second values are passed as the
            // two Int arguments of the move.
            7 -> {
                val pendingPromotion = ((first as GameSession).stateFlow.value as ChessUiState).pendingPromotion
                if (pendingPromotion != null) {
                    first.stateFlow.update { it.copy(pendingPromotion = null) }
                    first.onMove(pendingPromotion.first as Int, pendingPromotion.second as Int, second as PieceType)
                }
                return Unit
            }
            8 -> {
                (second as MutableState<Boolean>).value = false
                (first as GameSession).onGameOver()
                return Unit
            }
            // Here first is the value and second is the holder it is written into, the reverse of
            // the order used by the other branches.
            9 -> {
                (second as MutableState<MindBot?>).value = first as MindBot
                return Unit
            }
            10 -> {
                (first as MindActionHandler).invoke(second as MindBot)
                return Unit
            }
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a Context that is not an
            // Activity, such as the application context. Passing null as the title gives the
            // chooser no custom title.
            11 -> {
                val intent = Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", first as String)
                (second as Context).startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return Unit
            }
            // No refresh is sent while history is loading, so repeated taps do not stack requests.
            12 -> {
                if (!(second as State<HistoryState>).value.isLoading) {
                    (first as HistoryViewModel).intent { refreshHistory() }
                }
                return Unit
            }
            13 -> {
                (first as HomeEventHandler).invoke(second as GameInvite)
                return Unit
            }
            14 -> {
                (first as HomeEventHandler).invoke((second as GameInvite).id)
                return Unit
            }
            15 -> {
                (first as HomeEventHandler).invoke((second as FriendRequest).id)
                return Unit
            }
            16 -> {
                (first as HomeEventHandler).invoke((second as FriendRequest).id)
                return Unit
            }
            17 -> {
                // Builds an enum descriptor with one element per constant.
                val values = (first as p_2).a
                val descriptor = o_2(second as String, values.size)
                values.forEach { t -> descriptor.g(t.name, false) }
                return descriptor
            }
            18 -> {
                // Preferences DataStore file: <filesDir>/datastore/<name>.preferences_pb
                val fileName = (second as Y.b_2).a + ".preferences_pb"
                return File((first as Context).applicationContext.filesDir, "datastore/" + fileName)
            }
            19 -> {
                (first as Function1<String,Unit>).invoke((second as GameType).id)
                return Unit
            }
            // The offset is read when the callback fires, not when it is built, so the dispatch
            // always gets the latest position.
            20 -> {
                val offset = (second as MutableState<Offset>).value
                (first as DispatchLambda).invoke(offset)
                return Unit
            }
            // The retry key is read at invocation time. The reload runs on viewModelScope, so it
            // is cancelled together with the view model.
            21 -> {
                val retryKey = (second as MutableIntState).intValue
                val model = first as StreakViewModel
                model.viewModelScope.launch { model.reloadStreak(retryKey) }
                return Unit
            }
            22 -> {
                (first as StreakBuddyLambda).invoke((second as Buddy).id)
                return Unit
            }
            // The same loading guard as in kind 12 keeps repeated taps from starting overlapping
            // refreshes.
            23 -> {
                if (!(second as State<LeaderboardState>).value.isLoading) {
                    (first as LeaderboardViewModel).refresh(false)
                }
                return Unit
            }
            // When there is no room code, an empty string is copied instead of failing.
            24 -> {
                (first as ClipboardManager).setText(AnnotatedString((((second as State<CreateRoomState>).value).roomCode ?: "")))
                return Unit
            }
            // Sharing happens only once a room code exists; a null code makes the tap do nothing.
            25 -> {
                val state = second as State<CreateRoomState>
                val roomCode = state.value.roomCode
                if (roomCode != null) {
                    val context = first as Context
                    shareRoomCode(context, roomCode, state.value.gameType)
                }
                return Unit
            }
            // Leaving the room is requested first, and navigation follows in the same call.
            26 -> {
                (first as CreateRoomViewModel).intent { leaveRoom() }
                (second as NavAction).invoke()
                return Unit
            }
            // The second callback runs only if the first returns normally.
            27 -> {
                (first as Function0<*>).invoke()
                (second as Function0<*>).invoke()
                return Unit
            }
            // The flag is set only after the nested callback returns without throwing.
            28 -> {
                (first as UiActionLambda).invoke()
                (second as MutableState<Boolean>).value = true
                return Unit
            }
            else -> {
                (first as Function1<LobbyPlayer,Unit>).invoke(second as LobbyPlayer)
                return Unit
            }
        }
    }
}
