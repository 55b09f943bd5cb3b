package app.home

import com.zalritec.khelwala.core.model.AIGameResult
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.domain.repository.ChallengePeriod
import com.zalritec.khelwala.domain.repository.Engagement
import com.zalritec.khelwala.core.model.FriendRequest
import com.zalritec.khelwala.core.model.GameInvite

/** The whole home screen, as one immutable state object. */
data class HomeState(
    val selectedMode: GameMode = GameMode.TWO_PLAYER,
    val isLoading: Boolean = true,
    val isCreatingAIGame: Boolean = false,
    val aiGameResult: AIGameResult? = null,
    val friendRequests: List<FriendRequest> = emptyList(),
    val gameInvites: List<GameInvite> = emptyList(),
    val savedAIGame: Any? = null,
    val isGuest: Boolean = false,
    val engagement: Engagement? = null,
    val engagementLoading: Boolean = false,
    val engagementError: Boolean = false,
    val claiming: Set<String> = emptySet(),
    val challengeTab: ChallengePeriod = ChallengePeriod.DAILY,
    /** Offline results awaiting sync. */
    val pendingOfflineResults: Int = 0,
    val celebrateStreak: Int? = null,
    val streakGoal: Int = 1,
    /** Whether the user has been prompted to set a streak goal. */
    val streakGoalPrompted: Boolean = false,
    /** A starter-quest claim is in flight. */
    val starterQuestClaiming: Boolean = false,
    val starterQuestOpened: Boolean = false,
    val notifBannerSnoozeUntil: Long = 0L,
    val notifPermissionAsked: Boolean = false,
)
