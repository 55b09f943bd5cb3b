package com.zalritec.khelwala.feature.games.chess

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import stateflow.ConstraintsState
import app.chess.GameMode2
import app.chess.GameStarter
import app.chess.HttpClientProvider
import app.auth2.PreferencesStore
import chess.Difficulty2
import com.zalritec.khelwala.core.network.TokenProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ChessViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    savedState: SavedStateHandle,
    private val tokenProvider: TokenProvider,
    private val prefs: PreferencesStore,
) : ViewModel() {

    /**
     * Any mode other than "online" or "pass", including a missing key, starts a game against the
     * computer.
     */
    val gameMode = when (savedState.get<String>("mode")) {
        "online" -> GameMode2.ONLINE
        "pass" -> GameMode2.PASS_AND_PLAY
        else -> GameMode2.VS_COMPUTER
    }
    val voiceEnabled: Boolean = savedState["voice"] ?: false
    val onlineMode: String = savedState["online"] ?: "quick"
    /**
     * Matching by name against an untyped value never throws: a missing, non-string or unknown
     * difficulty falls back to MEDIUM.
     */
    val difficulty: Difficulty2 =
        Difficulty2.entries.firstOrNull { it.name == savedState.get<Any>("diff") } ?: Difficulty2.MEDIUM
    val side: Int = savedState["side"] ?: 0
    val p1Name: String? = savedState["p1"]
    val p2Name: String? = savedState["p2"]
    val room: String? = savedState["room"]

    private val _uiState = MutableStateFlow<ConstraintsState?>(null)
    val uiState = _uiState.asStateFlow()

    private var lastFen = ""
    private var lastMove: String = ""

    init {
        viewModelScope.launch { GameStarter() }
    }

    /**
     * release runs only once a state has been emitted; a null uiState is skipped.
     */
    override fun onCleared() {
        _uiState.value?.release()
    }

    companion object {
        private val lazyDefaults by lazy(HttpClientProvider.CLIENT_PROVIDER)
    }
}
