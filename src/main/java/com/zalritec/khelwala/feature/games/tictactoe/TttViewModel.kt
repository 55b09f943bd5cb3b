package com.zalritec.khelwala.feature.games.tictactoe

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.core.model.Difficulty
import com.zalritec.khelwala.core.network.TokenProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import app.auth2.PreferencesStore
import app.chess.GameMode2 as Session
import tttplay.TttMatch
import app.tictactoe.startTttGame as TttStartGame
import app.chess.HttpClientProvider
import app.tictactoe.TttState
import logging.Logger
import okhttp3.OkHttpClient

/**
 * Shared by TttSetupScreen + TttGameScreen: reads the nav args and holds the running match.
 *
 * - VS Computer  → local AI engine vs. the chosen Difficulty
 * - Pass & Play  → same device, alternating human turns (local)
 * - VS Player online → online session
 */
@HiltViewModel
class TttViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    savedState: SavedStateHandle,
    val tokenProvider: TokenProvider,
    val prefs: PreferencesStore,
) : ViewModel() {
    /**
     * A missing or unrecognised mode means VS_COMPUTER.
     */
    val mode: Session = when (savedState["mode"] as String?) {
        "pass" -> Session.PASS_AND_PLAY
        "online" -> Session.ONLINE
        else -> Session.VS_COMPUTER
    }
    val roomId: String? = savedState["room"]
    val voiceEnabled: Boolean = savedState["voice"] ?: false
    val onlineMode: String = savedState["online"] ?: "quick"
    /**
     * The arg must equal an enum name exactly, including case. Anything else, or no arg, gives
     * MEDIUM.
     */
    val difficulty: Difficulty =
        Difficulty.entries.firstOrNull { it.name == savedState.get<Any>("diff") } ?: Difficulty.MEDIUM
    // optional player names from the nav args
    val player1: String? = savedState["p1"]
    val player2: String? = savedState["p2"]

    val stateFlow = MutableStateFlow<TttMatch?>(null)
    val uiState: StateFlow<TttMatch?> = stateFlow.asStateFlow()

    var pendingMove: String = ""
    var lastMove: String = ""

    init { viewModelScope.launch { TttStartGame(this@TttViewModel) } }

    /**
     * Closes the running match when the ViewModel is cleared. If no match has started yet there is
     * nothing to close.
     */
    override fun onCleared() { stateFlow.value?.close() }

    /** A local match's notice (its sequence moved on), told to the log with the time since the match started. */
    fun announceNotice(state: TttState, startedAt: Long) {
        Logger.info("Tic-tac-toe notice ${state.notice} (${state.noticeName}) after ${System.currentTimeMillis() - startedAt} ms")
    }

    companion object {
        /**
         * Built once, on first use. Unknown keys are ignored, so extra fields in a payload do not
         * fail decoding.
         */
        val json by lazy { Json { ignoreUnknownKeys = true } }

        /** The socket client of online games (connect 10 s, no read timeout, ping 20 s), built on first use. */
        val cachedDefault = lazy { HttpClientProvider.CLIENT_PROVIDER() as OkHttpClient }
    }
}
