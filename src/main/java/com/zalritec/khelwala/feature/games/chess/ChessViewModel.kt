/*
 * Reads the chess screen's launch arguments from the saved state and exposes a nullable state
 * flow. Init starts the game by passing the view model to startGame on viewModelScope. A shared
 * OkHttpClient lives in the companion.
 */
package com.zalritec.khelwala.feature.games.chess

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chess.ChessActions as ConstraintsState
import app.chess.GameMode2
import app.chess.startGame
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
import okhttp3.OkHttpClient

@HiltViewModel
class ChessViewModel @Inject constructor(
    @ApplicationContext val appContext: Context,
    savedState: SavedStateHandle,
    val tokenProvider: TokenProvider,
    val preferences: PreferencesStore,
) : ViewModel() {

    /**
     * Only "online" and "pass" pick other modes; a missing or any other value gives VS_COMPUTER.
     */
    val gameMode = when (savedState.get<String>("mode")) {
        "online" -> GameMode2.ONLINE
        "pass" -> GameMode2.PASS_AND_PLAY
        else -> GameMode2.VS_COMPUTER
    }
    val voiceEnabled: Boolean = savedState["voice"] ?: false
    val onlineMode: String = savedState["online"] ?: "quick"
    /**
     * Read as Any and compared to each entry's name, so a non-string or unknown value falls back
     * to MEDIUM.
     */
    val difficulty: Difficulty2 =
        Difficulty2.entries.firstOrNull { it.name == savedState.get<Any>("diff") } ?: Difficulty2.MEDIUM
    val side: Int = savedState["side"] ?: 0
    val p1Name: String? = savedState["p1"]
    val p2Name: String? = savedState["p2"]
    val room: String? = savedState["room"]

    /**
     * Null until a state is emitted; uiState is its read-only view.
     */
    val mValue = MutableStateFlow<ConstraintsState?>(null)
    val uiState = mValue.asStateFlow()

    var lastFen = ""
    var lastMove: String = ""

    init {
        viewModelScope.launch { startGame(this@ChessViewModel) }
    }

    /**
     * The session leaves its room and closes (onReady) only once a state has been emitted; a null uiState is skipped.
     */
    override fun onCleared() {
        mValue.value?.onReady()
    }

    companion object {
        /**
         * Created on first access and then shared by every ChessViewModel instance.
         */
        val httpClient by lazy { HttpClientProvider.CLIENT_PROVIDER() as OkHttpClient }
    }
}
