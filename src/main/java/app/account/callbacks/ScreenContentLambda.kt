/*
 * Holds three untyped arguments and a tag. When invoked, it casts the arguments to the parameter
 * types of the composable the tag selects and calls that composable. Tags 0 through 13 each map to
 * one composable, and any other tag falls through to LocalOwnersProvider on a NavBackStackEntry.
 * Most branches read result, untilIndex and lastIndex in that order, but tag 1 reorders them and
 * tags 7 and the fallback use result as a receiver. Whoever builds an instance must put the
 * arguments where the chosen branch casts them, and the two secondary constructors do this for
 * tags 11 and 1.
 */
package app.account.callbacks

import app.ui.game.SwitchInvoker
import app.ui.game.GameUi
import app.friends.Friend
import app.friends.FriendsScreen
import app.friends.ui.FriendCard
import app.chess.Board
import app.chess.ChessActions
import app.chess.ChessUiState
import app.chess.MultiplayerAction
import app.challenges.ChallengeTabState
import app.leaderboard.LeaderboardScreen
import app.quest.PeriodTabs
import app.ralsatra.ui.RalsatraScreen
import app.lobby.LobbyScreen
import app.multiplayer.RalsatraSync
import app.multiplayer.GameSession
import app.multiplayer.RoomChoice
import app.multiplayer.RoomChoiceDialog
import app.multiplayer.SnakesSync
import app.overlay.ErrorOverlay
import app.overlay.OverlayActions
import app.overlay.OverlayState
import snakes.ui.SnakesScreen
import app.ui.common.CenterMessage
import app.feature.history.ui.HistoryEntry
import feature.history.ui.HistoryScreen
import app.feature.history.ui.MatchCard
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.domain.repository.ChallengePeriod
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import com.zalritec.khelwala.feature.games.ralsatra.RalsatraViewModel
import com.zalritec.khelwala.feature.games.snakes.SnakesViewModel
import com.zalritec.khelwala.feature.history.HistoryViewModel
import com.zalritec.khelwala.feature.leaderboard.LeaderboardViewModel
import java.time.ZoneId
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.LocalOwnersProvider

/**
 * Re-invokes one of several composables, selected by [tag], with the three captured arguments.
 */
class ScreenContentLambda(
    val result: Any?,
    val untilIndex: Any?,
    val lastIndex: Any?,
    val extraItemCount: Int,
    val tag: Int
) {

    /**
     * Builds a tag 11 instance: title, message and onAction land in result, untilIndex and
     * lastIndex, which is the order CenterMessage receives them; changed is stored in
     * extraItemCount.
     */
    constructor(title: String, message: String, onAction: () -> Unit, changed: Int) :
        this(title, message, onAction, changed, 11)

    /**
     * Builds a tag 1 instance with the arguments rotated: result is secondaryAction, untilIndex is
     * model and lastIndex is primaryAction. Branch 1 reads lastIndex, result, untilIndex, so
     * FriendsScreen gets primaryAction, secondaryAction, model, which is the order they are passed
     * here.
     */
    constructor(
        primaryAction: (String) -> Unit,
        secondaryAction: (String) -> Unit,
        model: FriendsViewModel,
        changed: Int
    ) : this(secondaryAction, model, primaryAction, changed, 1)

    @Composable
    operator fun invoke() {
        // No branch checks types before casting, so a tag paired with arguments of other types
        // throws ClassCastException during composition. Generic element types, as in
        // List<ChallengePeriod>, are erased and are not checked by these casts.
        when (tag) {
            0 -> BannerContent(
                result as BannerData,
                untilIndex as SwitchInvoker,
                lastIndex as (BannerData) -> Unit
            )
            // FriendsScreen is the only call that takes lastIndex first; the four-argument
            // constructor stores its arguments to match.
            1 -> FriendsScreen(
                lastIndex as (String) -> Unit,
                result as (String) -> Unit,
                untilIndex as FriendsViewModel
            )
            2 -> FriendCard(
                result as String,
                untilIndex as Friend,
                lastIndex as () -> Unit
            )
            3 -> RalsatraScreen(
                result as GameSession,
                untilIndex as RalsatraSync,
                lastIndex as RalsatraViewModel
            )
            4 -> Board(
                result as ChessUiState,
                untilIndex as MultiplayerAction,
                lastIndex as ChessActions
            )
            5 -> LobbyScreen(
                result as GameType,
                untilIndex as GameSession,
                lastIndex as GameUi
            )
            6 -> SnakesScreen(
                result as GameSession,
                untilIndex as SnakesSync,
                lastIndex as SnakesViewModel
            )
            // Here result serves as the BoxScope receiver, which ErrorOverlay needs to be called;
            // the overlay's state and actions come from the other two fields.
            7 -> with(result as BoxScope) {
                ErrorOverlay(untilIndex as OverlayState, lastIndex as OverlayActions)
            }
            // Tags 8 and 12 take the same shape: two no-argument callbacks followed by a view
            // model.
            8 -> HistoryScreen(
                result as () -> Unit,
                untilIndex as () -> Unit,
                lastIndex as HistoryViewModel
            )
            9 -> MatchCard(
                result as HistoryEntry,
                untilIndex as ZoneId,
                lastIndex as Modifier
            )
            10 -> PeriodTabs(
                result as ChallengePeriod,
                untilIndex as List<ChallengePeriod>,
                lastIndex as ChallengeTabState
            )
            11 -> CenterMessage(
                result as String,
                untilIndex as String,
                lastIndex as () -> Unit
            )
            12 -> LeaderboardScreen(
                result as () -> Unit,
                untilIndex as () -> Unit,
                lastIndex as LeaderboardViewModel
            )
            // The dialog gets the RoomChoice from result, then its two callbacks from untilIndex
            // and lastIndex in that order.
            13 -> RoomChoiceDialog(
                result as RoomChoice,
                untilIndex as () -> Unit,
                lastIndex as () -> Unit
            )
            else -> (result as NavBackStackEntry).LocalOwnersProvider(
                untilIndex as SaveableStateHolder,
                lastIndex as @Composable () -> Unit
            )
        }
    }
}
