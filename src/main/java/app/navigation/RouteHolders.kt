package app.navigation

import android.content.Context
import android.net.Uri
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import androidx.navigation.PopUpToBuilder
import androidx.navigation.navArgument
import app.routing.Route
import kotlinx.coroutines.flow.MutableStateFlow

// The route holders and other names that the navigation code calls and no file declares (the graph's
// undefined route objects, the handlers' other names, the start modes), each once.

/** The home and private-room routes, as the nav handlers name them. */
object Screen {
    object Home {
        const val route = "home"
    }

    object CreateRoom {
        /** A link to the room screen with the arguments given ([CreateRoomRoute.createRoute]). */
        fun createRoute(
            roomId: String? = null,
            friendId: String? = null,
            gameId: String? = null,
            playerCount: Int = 0,
        ): String = CreateRoomRoute.createRoute(CreateRoomRoute.INSTANCE, roomId, friendId, gameId, playerCount, false, 0)
    }
}

/** The quick-match route (MatchSearchScreen); its view model reads `mode` and `game`. */
object GameViewModel2 : Route(
    "matchmaking?mode={mode}&game={game}",
    listOf(
        navArgument("mode") { type = NavType.StringType; defaultValue = "2P" },
        navArgument("game") { type = NavType.StringType; defaultValue = "ludo" },
    ),
) {
    val ROUTE: GameViewModel2 get() = this

    fun createRoute(mode: String, game: String): String = "matchmaking?mode=${Uri.encode(mode)}&game=${Uri.encode(game)}"

    fun createLink(mode: String, game: String): String = createRoute(mode, game)
}

/** The quick-match links, as the game handlers build them. */
object GameViewModel {
    fun createGameRoute(mode: String, gameType: String): String = GameViewModel2.createRoute(mode, gameType)
}

/** The mind games' computer opponents (MindBotsScreen, GameTypeRouteContent). */
object GameSelectRoute : Route("mindbots?game={game}", listOf(navArgument("game") { type = NavType.StringType })) {
    val ROUTE: GameSelectRoute get() = this
}

/** The streak screen (its `tab` of `buddy` opens the buddies tab), reached by `navigate("streak")`. */
object FriendsRoute : Route(
    "streak?tab={tab}",
    listOf(navArgument("tab") { type = NavType.StringType; nullable = true; defaultValue = null }),
) {
    val ROUTE: FriendsRoute get() = this
}

/** Signed-in routes that the guest rule names; no screen of the graph has them. */
object ProfileEditRoute : Route("profile_edit")

object StatsRoute : Route("stats")

object AchievementsRoute : Route("achievements")

/** The route that NavArgumentConfigurer kind 0 pops up to: home. */
object PopUpTargetRoute : Route("home")

/** The bots route's content (GameTypeRouteContent), as the graph names it. */
internal typealias StreakComponents = GameTypeRouteContent

// The callback classes under the other names their callers use (arguments in the callers' order).
internal typealias FreezeShieldUpdate = NavRouteHandler
internal typealias NavigatorAction = NavRouteHandler
internal typealias CollisionEvent = NavAction<Unit>
internal typealias NavControllerAction = NavAction<Unit>
internal typealias GameController = GameSeatLabelProvider
internal typealias CreateRoomAction = RoomJoinHandler
internal typealias MatchSearchAction = GameTypeLauncher
internal typealias PlayComputerAction = DifficultyLaunchAction

/** How the start screen goes on: the choice shown, signing in at once, or a sign-in running for a button. */
enum class StartMode { CHOOSE, AUTO, GUEST, CREATE_PROFILE }

typealias ScreenState = StartMode
typealias StartChoiceType = StartMode

/** What signing in by device came to ([guestLoginFlow]). */
enum class GuestLoginOutcome { NEW_ACCOUNT, SIGNED_IN, OFFLINE_GUEST }

typealias AuthOutcome = GuestLoginOutcome

/**
 * A join link's room code handed from outside (MainActivity writes it, naming this
 * ChessActionsHolder): the navigation host opens the room's lobby once the app is ready and the user
 * is signed in, and not as a guest.
 */
object DeepLinkState {
    val pendingLink = MutableStateFlow<String?>(null)

    /** Opens the lobby that joins the room by [code], and consumes the link. */
    fun open(context: Context, navController: NavController, code: String) {
        pendingLink.value = null
        navController.navigate(CreateRoomRoute.createRoute(CreateRoomRoute.INSTANCE, code, null, null, 0, true, 0))
    }
}

/** The navArgument blocks of the session routes (GameHubRoute, CreateRoomRoute), as the Java routes name them. */
object NavArgumentBuilders {
    @JvmField val gameHubGameArg = NavArgumentConfigurer.stringArg as (NavArgumentBuilder) -> Unit
    @JvmField val cpuArg = NavArgumentConfigurer.zeroDefaultArg3 as (NavArgumentBuilder) -> Unit
    @JvmField val createRoomGameArg = NavArgumentConfigurer.ludoDefaultArg as (NavArgumentBuilder) -> Unit
    @JvmField val roomIdArg = NavArgumentConfigurer.nullableStringArg6 as (NavArgumentBuilder) -> Unit
    @JvmField val inviteFriendIdArg = NavArgumentConfigurer.nullableStringArg7 as (NavArgumentBuilder) -> Unit
    @JvmField val playersArg = NavArgumentConfigurer.zeroDefaultArg2 as (NavArgumentBuilder) -> Unit
    @JvmField val linkArg = NavArgumentConfigurer.falseDefaultArg3 as (NavArgumentBuilder) -> Unit
}

/**
 * The nav options that NavAction and NavArgumentConfigurer call by name (R8 had merged them into
 * app.ui.game.GraphicsLayerLambda), each one of NavOptionsAction's or NavArgumentConfigurer's kinds.
 */
@Suppress("UNCHECKED_CAST")
object NavOptionSets {
    /** Signing out: login, with the back stack cleared. */
    val loginRedirectOptions = NavOptionsAction.clearBackStackNavigation as NavOptionsBuilder.() -> Unit
    val loginOptions = NavOptionsAction.clearBackStackNavigation as NavOptionsBuilder.() -> Unit
    val leaderboardHomeOptions = NavOptionsAction.homeSingleTopSecond as NavOptionsBuilder.() -> Unit
    /** Onboarding done: home, with login and onboarding cleared from the back stack. */
    val onboardingHomeOptions = NavArgumentConfigurer.clearBackStackOptions as NavOptionsBuilder.() -> Unit
    val streakOptions = NavOptionsAction.singleTopSecond as NavOptionsBuilder.() -> Unit
    val streakGoalOptions = NavArgumentConfigurer.singleTopOptions as NavOptionsBuilder.() -> Unit
    val notificationsOptions = NavArgumentConfigurer.singleTopOptions as NavOptionsBuilder.() -> Unit
    val popUpToOptions = NavArgumentConfigurer.inclusivePopUp3 as PopUpToBuilder.() -> Unit
    /** A game screen's "play again" into a room or a quick match, launched single top. */
    val gameNavOptions = NavOptionsAction.singleTopFirst as NavOptionsBuilder.() -> Unit
    val snakesNavOptions = NavOptionsAction.singleTopSecond as NavOptionsBuilder.() -> Unit
}

/**
 * Quick match's "play the computer instead" (MatchSearchScreen's onPlayCpu): the game's hub, which
 * starts a game of the match's mode's seats, all but one of them computers ([GameHubRoute]'s cpu is
 * the player count).
 */
internal class MatchSearchNavAction(private val navController: NavController) : (String, String) -> Unit {
    override fun invoke(gameId: String, settings: String) {
        val mode = runCatching { org.json.JSONObject(settings).optString("mode") }.getOrNull()
        val cpu = if (mode == "4P") 4 else 2
        // The search is over: it leaves the back stack, so back from the hub doesn't come to it.
        navController.navigate("game_hub/$gameId?cpu=$cpu") { popUpTo(GameViewModel2.route) { inclusive = true } }
    }
}
