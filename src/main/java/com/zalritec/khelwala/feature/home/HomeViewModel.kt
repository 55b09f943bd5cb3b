package com.zalritec.khelwala.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import app.auth2.PreferencesStore
import app.auth2.StreakReminderEdit
import app.bot.BotRoster
import app.bot.ErrorResult
import app.bot.Loading
import app.bot.SuccessResult
import app.game2.OfflinePlayer
import app.game2.OfflineRooms
import app.game2.OfflineSession
import app.helpers.isValidImageUrl
import app.home.HomeEvent
import app.home.HomeInitIntent
import app.home.HomeState
import app.home.PostStreakReminder
import app.util.DrawUtilsKt
import com.zalritec.khelwala.core.model.AIGameResult
import com.zalritec.khelwala.core.model.AIPlayer
import com.zalritec.khelwala.core.model.AIRoom
import com.zalritec.khelwala.core.model.AISettings
import com.zalritec.khelwala.domain.repository.Engagement
import com.zalritec.khelwala.domain.repository.EngagementRepository
import com.zalritec.khelwala.domain.repository.FriendsRepository
import com.zalritec.khelwala.domain.usecase.game.CreateAIGameUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import game.core.GameConfig
import game.core.GameRooms
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import offline.SharedPrefsStore
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import org.orbitmvi.orbit.viewmodel.container

@HiltViewModel
class HomeViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context, createAIGamUC: CreateAIGameUseCase,
    private val friendsRepository: FriendsRepository,
    private val preferencesDataStore: PreferencesStore,
    private val engagementRepository: EngagementRepository
) : ViewModel(), ContainerHost<HomeState, HomeEvent> {

    /**
     * Builds a local room with the local player first, then one bot for 2 players or three bots
     * for 4, and registers it in OfflineRooms.sessions. Only 2 or 4 players are accepted. Both ids
     * in the result are the room id.
     */
    suspend fun createOfflineGame(playerCount: Int): AIGameResult {
        val isGuest = readPreferenceValue()
        val localUserId = if (isGuest) {
            // When no guest id is stored, a guest session is created, so a guest always gets an
            // id.
            preferencesDataStore.getGuestId() ?: preferencesDataStore.ensureGuestSession("Guest")
        } else {
            preferencesDataStore.getUserId() ?: "local-player"
        }

        val localName = if (isGuest) {
            preferencesDataStore.getGuestName() ?: "Guest"
        } else {
            // A null or blank stored name falls back to "Player".
            preferencesDataStore.userNameFlow.first().takeUnless { it.isNullOrBlank() } ?: "Player"
        }

        // This is empty for guests and when the stored photo is missing or not a valid image URL.
        val localAvatar = resolveDisplayName()

        val engine = OfflineRooms.createEngine(playerCount)
        require(playerCount == 2 || playerCount == 4) { "playerCount must be 2 or 4" }
        val roomId = "offline-" + UUID.randomUUID()
        val now = System.currentTimeMillis()
        val roster = (engine.config as GameConfig).botRoster

        val room = if (playerCount == 4) {
            engine.createRoom(roomId, "4p", now)
        } else {
            GameRooms.createRoom(roomId, "ai", now)
        }
        // The local player is added before any bot, so it is at index 0 of the player lists built
        // below.
        room.addPlayer(localUserId, localName, "/user/user1.webp", false, now)
        if (playerCount == 4) {
            // Bots get ids ai-bot-1 to ai-bot-3 and are picked by index from the engine's roster.
            val bots = List(3) { index -> BotRoster.pick(index, roster) }
            bots.forEachIndexed { index, bot ->
                room.addPlayer("ai-bot-${index + 1}", bot.name, bot.avatar, true, now)
            }
        } else {
            val bot = BotRoster.pick(0, roster)
            room.addPlayer("ai-bot-1", bot.name, bot.avatar, true, now)
        }

        // The placeholder avatar is replaced only when a usable photo was found.
        if (localAvatar.isNotBlank()) {
            room.findPlayer(localUserId)?.avatar = localAvatar
        }
        OfflineRooms.sessions[roomId] = OfflineSession(room, engine, localUserId, localName, false, localAvatar)

        val turn = room.currentTurn
        val players = room.players.map { player ->
            OfflinePlayer(
                player.id,
                player.name,
                player.avatar,
                player.color,
                player.isBot,
                player.tokens.toList(),
                player.status
            )
        }
        val mode = room.mode
        // The first bot supplies the shown opponent name and avatar. Without a bot, the AISettings
        // defaults are used.
        val firstBot = players.firstOrNull { it.isBot }
        // The list position is passed to AIPlayer, for example 0 for the local player and 1 to 3
        // for the bots in a 4-player room.
        val aiPlayers = players.mapIndexed { index, player ->
            AIPlayer(player.id, player.name, player.avatar, index, player.color, player.tokens, player.isBot, player.status)
        }
        val aiRoom = AIRoom(roomId, mode, players = aiPlayers, currentTurn = turn)
        val aiSettings = AISettings(
            firstBot?.name ?: AISettings().displayName,
            firstBot?.avatar ?: AISettings().avatar
        )
        return AIGameResult(roomId, roomId, aiRoom, aiSettings)
    }

    val offlineHelper  = SharedPrefsStore(1,context)

    override val container: Container<HomeState, HomeEvent> = container(
        initialState = HomeState(),
        onCreate = HomeInitIntent(this)
    )

     var playerCount = 2

    // Refreshes the engagement summary and reacts to the current streak.
    suspend fun refreshEngagement(reducer: SimpleSyntax<HomeState, HomeEvent>) {
        // Loading leaves the state unchanged. An error only clears the loading flag and keeps any
        // earlier engagement.
        when (val result = engagementRepository.refresh()) {
            is SuccessResult -> {
                val engagement = result.data
                reducer.reduce { state.copy(engagement = engagement) }
                // This runs before the reminder check, because a celebration set here suppresses
                // the reminder.
                celebrateStreak(reducer, engagement)
                // Only post a reminder when there is nothing to celebrate.
                if (reducer.state.celebrateStreak == null) postStreakReminder(reducer, engagement)
            }
            is ErrorResult -> reducer.reduce { state.copy(isEngagementLoading = false) }
            is Loading -> Unit
        }
    }

    /**
     * Celebrates the current streak at most once per day.
     */
    private suspend fun celebrateStreak(
        reducer: SimpleSyntax<HomeState, HomeEvent>,
        engagement: Engagement
    ) {
        val streak = engagement.streak
        if (!streak.playedToday || streak.current <= 0 || engagement.today.isBlank()) return
        val alreadyCelebrated = engagementRepository.lastCelebratedDate() == engagement.today
        if (alreadyCelebrated) return

        // The date is stored before the state update, so a second refresh on the same day sees it
        // and does not celebrate again.
        engagementRepository.setLastCelebratedDate(engagement.today)
        reducer.reduce { state.copy(celebrateStreak = streak) }
    }

    /** Records the streak reminder in the preferences and posts it as a side effect. */
    private suspend fun postStreakReminder(
        reducer: SimpleSyntax<HomeState, HomeEvent>,
        engagement: Engagement
    ) {
        // A reminder needs a streak of at least 1 played today. None is posted when notifications
        // are already enabled or the language value is above 0.
        if (engagement.streak.current < 1 || !engagement.streak.playedToday) return
        val enabled = preferencesDataStore.notificationsEnabledFlow.first()
        if (enabled) return
        if (preferencesDataStore.languageFlow.first() > 0) return

        val prefs = preferencesDataStore.dataStore
        val key = StreakReminderEdit(2, null)
        DrawUtilsKt.editPreferences(prefs, key)
        reducer.postSideEffect(PostStreakReminder)
    }

    /**
     * True in guest mode: no signed-in session (access token) is stored.
     */
    private suspend fun readPreferenceValue(): Boolean {
        return !preferencesDataStore.isLoggedInFlow.first()
    }

    private suspend fun resolveDisplayName(): String {
        if (readPreferenceValue()) return ""

        val userDataValue = preferencesDataStore.userAvatarFlow.first()

        return if (userDataValue == null) {
            ""
        } else {
            // An invalid URL is treated the same as a missing photo.
            if (isValidImageUrl(userDataValue)) {
                userDataValue
            } else {
                ""
            }
        }
    }
}
