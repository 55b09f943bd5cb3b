package app.home

import com.zalritec.khelwala.core.model.AIGameResult

import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.viewModelScope
import app.bot.ErrorResult
import app.bot.SuccessResult
import com.zalritec.khelwala.core.model.FriendRequest
import com.zalritec.khelwala.core.model.GameInvite
import com.zalritec.khelwala.domain.repository.ChallengePeriod
import com.zalritec.khelwala.domain.repository.Engagement
import com.zalritec.khelwala.feature.home.HomeViewModel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.orbitmvi.orbit.syntax.simple.SimpleContext
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

// The home screen's contract with HomeViewModel: the one-shot events the view model posts, the
// intents the screen dispatches, and the state changes the intent bodies of this package name.

/** Everything HomeViewModel posts once: navigation, toasts and the screen's own effects. */
abstract class HomeEvent

/** The home screen's own effects, the ones HomeScreen reacts to. */
sealed class HomeSideEffect : HomeEvent() {
    /** Accepting a game invite failed; [message] is the server's, blank when it gave none. */
    data class AcceptInviteFailed(val message: String) : HomeSideEffect()

    /** Open the online lobby of room [inboxId]. */
    open class NavigateToOnline(val inboxId: String) : HomeSideEffect()

    /** Open the match [matchId] of [gameType] with its saved [state]. */
    data class NavigateToMatch(val gameType: String, val state: String?, val matchId: String) : HomeSideEffect()

    /** Open the match [matchId] of [gameType]. */
    data class NavigateToMatch2(val gameType: String, val matchId: String) : HomeSideEffect()

    /** Play what the engagement item [inboxId] asks for. */
    data class PlayEngagement(val inboxId: String) : HomeSideEffect()

    /** The invite [inboxId] is done with. */
    data class DismissInvite(val inboxId: String) : HomeSideEffect()

    /** The claim [claimId] got its answer, whatever it was. */
    data class ClaimFinished(val claimId: Any) : HomeSideEffect()

    /** The starter quest's reward was claimed: [xp] bursts out of the chest at [origin]. */
    data class CompleteStarterQuest(val origin: Offset, val xp: Int) : HomeSideEffect()
}

/** The streak is extended today and notifications are off: remind to turn them on. */
object PostStreakReminder : HomeEvent()

/** The route that [HomeSideEffect.NavigateToMatch2] opens. */
data class NavigateToMatch2(val gameType: String, val matchId: String)

/** The route that [HomeSideEffect.NavigateToMatch] opens. */
data class NavigateToMatch(val gameType: String, val state: String?, val matchId: String)

/** Hands [route] to the route handler, then lets the screen move on. */
internal fun ((Any?) -> Any).navigate(route: Any, onNavigate: () -> Unit) {
    invoke(route)
    onNavigate()
}

/** What the home screen asks of its view model ([dispatch]). */
sealed class HomeIntent {
    /** Reload on resume: requests and invites, offline results, then the engagement. */
    object LoadEngagement : HomeIntent()
    /** Put the notification banner off for three days. */
    object SnoozeNotifBanner : HomeIntent()
    /** Never show the notification banner again. */
    object DisableNotifBanner : HomeIntent()
    data class AcceptInvite(val invite: GameInvite) : HomeIntent()
    data class DeclineInvite(val invite: GameInvite) : HomeIntent()
    data class AcceptRequest(val request: FriendRequest) : HomeIntent()
    data class DeclineRequest(val request: FriendRequest) : HomeIntent()
    data class SelectChallengeTab(val period: ChallengePeriod) : HomeIntent()
    /** Claim the reward of challenge [challengeId]. */
    data class ClaimEngagementReward(val challengeId: String) : HomeIntent()
    /** Claim the starter quest's reward; [origin] is the chest, where the burst starts. */
    data class ClaimStarterQuest(val origin: Offset) : HomeIntent()
    /** The starter quest's reveal was shown: the claimed card goes. */
    object StarterQuestRevealed : HomeIntent()
    /** The streak celebration was seen. */
    object AckStreakCelebration : HomeIntent()
}

/** Runs [homeIntent] on the view model, through the intent bodies of this package. */
fun HomeViewModel.dispatch(homeIntent: HomeIntent) {
    when (homeIntent) {
        HomeIntent.LoadEngagement -> intent { with(ResumeIntent(this@dispatch)) { apply() } }
        HomeIntent.SnoozeNotifBanner -> snoozeNotifBanner(System.currentTimeMillis() + NOTIF_BANNER_SNOOZE_MS)
        HomeIntent.DisableNotifBanner -> snoozeNotifBanner(Long.MAX_VALUE)
        is HomeIntent.AcceptInvite -> viewModelScope.launch { AcceptGameInvite(homeIntent.invite) }
        is HomeIntent.DeclineInvite -> viewModelScope.launch { DeclineGameInvite(homeIntent.invite.id) }
        is HomeIntent.AcceptRequest -> intent { acceptFriendRequestCoroutine(this@dispatch, homeIntent.request.id) }
        is HomeIntent.DeclineRequest -> viewModelScope.launch { RejectFriendRequest(homeIntent.request.id) }
        is HomeIntent.SelectChallengeTab -> intent { challengeTabCoroutine(homeIntent.period) }
        is HomeIntent.ClaimEngagementReward -> claimChallenge(homeIntent.challengeId)
        is HomeIntent.ClaimStarterQuest -> claimStarterQuest(homeIntent.origin)
        HomeIntent.StarterQuestRevealed -> intent { reduce { state.copy(starterQuestOpened = false) } }
        HomeIntent.AckStreakCelebration -> intent { reduce { state.copy(celebrateStreak = null) } }
    }
}

/** Three days, in milliseconds. */
private const val NOTIF_BANNER_SNOOZE_MS = 3 * 24 * 60 * 60 * 1000L

private fun HomeViewModel.snoozeNotifBanner(until: Long) = intent {
    preferencesDataStore.snoozeNotifBanner(until)
    reduce { state.copy(notifBannerSnoozeUntil = until, notifPermissionAsked = true) }
}

/** Claims challenge [id] once at a time; a success reloads the engagement, so the challenge shows as claimed. */
private fun HomeViewModel.claimChallenge(id: String) = intent {
    if (id in state.claiming) return@intent
    reduce { state.copy(claiming = state.claiming + id) }
    when (val result = engagementRepository.claimChallenge(id)) {
        is SuccessResult -> {
            postSideEffect(ClaimSucceeded(id, result.data.xp))
            refreshEngagement(this)
        }
        is ErrorResult -> postSideEffect(ShowError(result.message ?: result.exception.message.orEmpty()))
        else -> Unit
    }
    reduce { state.copy(claiming = state.claiming - id) }
    postSideEffect(HomeSideEffect.ClaimFinished(id))
}

/** Claims the starter quest; a success opens the reveal, with the quest marked claimed, and bursts the reward from the chest. */
private fun HomeViewModel.claimStarterQuest(origin: Offset) = intent {
    if (state.starterQuestClaiming) return@intent
    reduce { state.copy(starterQuestClaiming = true) }
    when (val result = engagementRepository.claimStarterQuest()) {
        is SuccessResult -> {
            reduce {
                val engagement = state.engagement
                state.copy(
                    starterQuestOpened = true,
                    engagement = engagement?.copy(starterQuest = engagement.starterQuest?.copy(claimed = true)),
                )
            }
            postSideEffect(ClaimSucceeded(STARTER_QUEST_CLAIM, result.data.xp))
            postSideEffect(HomeSideEffect.CompleteStarterQuest(origin, result.data.xp))
        }
        is ErrorResult -> postSideEffect(ShowError(result.message ?: result.exception.message.orEmpty()))
        else -> Unit
    }
    reduce { state.copy(starterQuestClaiming = false) }
    postSideEffect(HomeSideEffect.ClaimFinished(origin))
}

/** The claim key of the starter quest's reward. */
private const val STARTER_QUEST_CLAIM = "starter"

/**
 * The home view model's start: whether this is a guest, the cached engagement, then the
 * repositories' and preferences' flows into the state for as long as the screen is there.
 */
fun HomeInitIntent(viewModel: HomeViewModel): suspend SimpleSyntax<HomeState, HomeEvent>.() -> Unit = {
    val guest = viewModel.readPreferenceValue()
    reduce { state.copy(isGuest = guest, isLoading = false) }
    if (!guest) viewModel.engagementRepository.loadCached()
    val prefs = viewModel.preferencesDataStore
    coroutineScope {
        launch { viewModel.engagementRepository.engagement.collect { e -> if (e != null) reduce { EngagementLoaded(e) } } }
        launch { viewModel.engagementRepository.pendingOfflineResults.collect { n -> reduce { state.copy(pendingOfflineResults = n) } } }
        launch { viewModel.friendsRepository.friendRequests.collect { list -> reduce { state.copy(friendRequests = list) } } }
        launch { viewModel.friendsRepository.gameInvites.collect { list -> reduce { state.copy(gameInvites = list) } } }
        launch { prefs.streakGoal.collect { goal -> reduce { state.copy(streakGoal = goal) } } }
        launch {
            val until = prefs.notifBannerSnoozeUntilFlow.first()
            val asked = prefs.notifPermissionAskedFlow.first()
            reduce { state.copy(notifBannerSnoozeUntil = until, notifPermissionAsked = asked) }
        }
    }
}

/** The resume reload as an intent body ([resumeScreenCoroutine]). */
class ResumeIntent(private val viewModel: HomeViewModel) {
    suspend fun SimpleSyntax<HomeState, HomeEvent>.apply() = resumeScreenCoroutine(viewModel)
}

// ---- State changes that the intent bodies reduce to ----

/** The invite [inviteId] was accepted: it leaves the list. */
fun SimpleContext<HomeState>.GameInviteHandled(inviteId: String): HomeState =
    state.copy(gameInvites = state.gameInvites.filterNot { it.id == inviteId })

/** The invite [inviteId] is being answered: it leaves the list at once. */
fun SimpleContext<HomeState>.GameInviteActionStarted(inviteId: String): HomeState = GameInviteHandled(inviteId)

/** The friend request [requestId] is being answered: it leaves the list at once. */
fun SimpleContext<HomeState>.FriendRequestActionStarted(requestId: String): HomeState =
    state.copy(friendRequests = state.friendRequests.filterNot { it.id == requestId })

/** A loaded [engagement] replaces the one shown. */
fun SimpleContext<HomeState>.EngagementLoaded(engagement: Engagement): HomeState = state.copy(engagement = engagement)

/** The named state changes of the current state ([HomeStateChanges]). */
val SimpleContext<HomeState>.HomeStateChange: HomeStateChanges get() = HomeStateChanges(state)

/** The home state's named changes, each a new state made from [state]. */
class HomeStateChanges(private val state: HomeState) {
    val Reset: HomeState get() = HomeState()

    /** An offline game is being made; another start waits. */
    val StartCreatingAIGame: HomeState get() = state.copy(isCreatingAIGame = true)
    val StopCreatingAIGame: HomeState get() = state.copy(isCreatingAIGame = false)

    /** The engagement is being reloaded. */
    val StartEngagementLoading: HomeState get() = state.copy(engagementLoading = true)
}

/** The offline game just made, kept in the state. */
fun SimpleContext<HomeState>.ApplyAiGameResult(result: AIGameResult): HomeState = state.copy(aiGameResult = result)
