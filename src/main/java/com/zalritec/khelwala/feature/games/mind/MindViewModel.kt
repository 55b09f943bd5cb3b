package com.zalritec.khelwala.feature.games.mind

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bot.BotRoster
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.core.network.TokenProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import game.MindBot
import game.Difficulty2
import game.BotRoster as BotRoster2
import mind.ui.MindActionHandler
import mind.ui.TimerSpecFactory
import okhttp3.OkHttpClient
import mind.ui.DuelController
import mind.ui.setupMindGame as MindSetupCoroutine
import mind.ui.MindUiState
import mind.ui.OpponentMode
import mindprogress.beatenTiers
import offline.OfflineResultRecorder
import app.auth2.PreferencesStore

/**
 * Shared ViewModel for the mind-game setup and play screens: reads the nav args, holds the
 * duel controller and stores the outcome of finished matches.
 */
@HiltViewModel
class MindViewModel @Inject constructor(
    @ApplicationContext val appContext: Context,
    savedState: SavedStateHandle,
    val tokenProvider: TokenProvider,
    val prefs: PreferencesStore,
) : ViewModel() {

    /**
     * A game id whose type is not a mind game falls back to HISAAB.
     */
    val gameType: GameType = GameType.fromId(
        savedState["game"]
    ).takeIf { it.mind } ?: GameType.HISAAB

    /**
     * A missing or unrecognised mode means VS_COMPUTER.
     */
    val mode: OpponentMode = when (savedState["mode"] as String?) {
        "pass" -> OpponentMode.PASS_AND_PLAY
        "online" -> OpponentMode.ONLINE
        else -> OpponentMode.VS_COMPUTER
    }
    val voiceEnabled: Boolean = savedState["voice"] ?: false
    private val onlineMode: String = savedState["online"] ?: "quick"
    val botId: String? = savedState["bot"]
    // pass-and-play player names
    val player1: String? = savedState["p1"]
    val player2: String? = savedState["p2"]
    // the bot in play against the human; a win marks its tier as beaten
    var bot: MindBot? = null

    // online room id from the nav args
    val roomId: String? = savedState["room"]

    val stateFlow = MutableStateFlow<DuelController?>(null)
    val uiState: StateFlow<DuelController?> = stateFlow.asStateFlow()

    var statusText: String = ""
    var errorText: String = ""

    init {
        viewModelScope.launch { MindSetupCoroutine(this@MindViewModel) }
    }

    /**
     * Handles a finished match: a human win against the computer marks the bot's tier as beaten,
     * an online match stores the player's latest rating.
     */
    fun finished(state: MindUiState) {
        when (state.mode) {
            OpponentMode.VS_COMPUTER -> {
                // Winner 0 counts as the local side's win, the same test recordResult uses.
                if (state.winner == 0) {
                    bot?.let { current ->
                        val tiers = beatenTiers(appContext, gameType) + current.tier
                        appContext.applicationContext.getSharedPreferences("kw_mind_games", Context.MODE_PRIVATE).edit()
                            .putStringSet("beaten_" + gameType.id, tiers.map { it.name }.toSet()).apply()
                    }
                }
                // The result is recorded whether the match was won or lost, and even when no bot
                // is set.
                recordResult(state, "ai")
            }
            OpponentMode.PASS_AND_PLAY -> recordResult(state, "local")
            OpponentMode.ONLINE -> {
                // The state's own rating is preferred, then the local player's. With neither,
                // nothing is stored and no result is recorded.
                val rating = state.ratingAfter ?: state.seats.firstOrNull { it.isLocal }?.rating ?: return
                // A rating of zero or below is not stored, so the previous value stays.
                if (rating > 0) {
                    appContext.applicationContext.getSharedPreferences("kw_mind_games", Context.MODE_PRIVATE).edit()
                        .putInt("rating_" + gameType.id, rating).apply()
                }
            }
        }
    }

    /** Records the match locally; a match without its own timestamp uses the current time. */
    fun recordResult(state: MindUiState, modeTag: String) {
        val id = gameType.id
        val won = state.winner == 0
        // A playedAt of zero or below counts as unset.
        val time = state.startAt.takeIf { it > 0L } ?: System.currentTimeMillis()
        OfflineResultRecorder.enqueue(appContext, id, modeTag, won, 2, time)
    }

    /** A bot tier is open to pick: NOVICE and AMATEUR always, the others once the tier below is beaten. */
    fun isTierUnlocked(tier: Difficulty2): Boolean = BotRoster2.isTierUnlocked(tier, beatenTiers(appContext, gameType))

    /** Plays the next duel against [bot] (the result card's other bots). */
    fun switchBot(bot: MindBot) {
        MindActionHandler(2, this).invoke(bot)
    }

    override fun onCleared() {
        // Stops the running duel so it does not keep going after the screens are gone.
        stateFlow.value?.reset()
    }

    companion object {
        val json by lazy { Json { ignoreUnknownKeys = true } }

        /** The online duel's socket client (10 s to connect, no read timeout, a ping every 20 s). */
        val cachedDefault = lazy { TimerSpecFactory.TIMEOUT() as OkHttpClient }

        /** The roster name of the bot's profile, falling back to the bot's own name. */
        @JvmStatic
        fun displayName(b: MindBot): String {
            // A profileId of zero or below means no roster entry. An unmatched id or a null roster
            // name also falls back to the bot's own name.
            if (b.rosterSlot > 0) {
                BotRoster.current.firstOrNull { it.slot == b.rosterSlot }?.name?.let { return it }
            }
            return b.name
        }
    }
}
