/*
 * Reads the game's launch arguments from the saved state and starts the game in viewModelScope
 * from init. It publishes a nullable factory that turns a Context into an Intent. That factory is
 * exposed read-only as uiState and writable as mutableState.
 */
package com.zalritec.khelwala.feature.games.ralsatra

import android.content.Context
import android.content.Intent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ralsatra.RalsatraDifficulty
import app.ralsatra.ui.startGameCoroutine as StartGameCoroutine
import app.auth2.PreferencesStore
import com.zalritec.khelwala.core.network.TokenProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class RalsatraViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val prefs: PreferencesStore,
    val tokenProvider: TokenProvider,
) : ViewModel() {

    val mode: String = savedState["mode"] ?: "ai"
    val voiceEnabled: Boolean = savedState["voice"] ?: false
    /**
     * True only when "online" equals the string "friends"; a missing or other value gives false.
     */
    val online: Boolean = savedState.get<Any>("online") == "friends"
    /**
     * A missing "diff" becomes "MEDIUM", and an unknown name makes valueOf throw, which
     * runCatching turns into MEDIUM.
     */
    val difficulty: RalsatraDifficulty = runCatching {
        RalsatraDifficulty.valueOf(savedState.get<String>("diff") ?: "MEDIUM")
    }.getOrDefault(RalsatraDifficulty.MEDIUM)
    val room: String? = savedState["room"]
    val seats: String? = savedState["seats"]

    private val _uiState = MutableStateFlow<((Context) -> Intent)?>(null)
    val uiState = _uiState.asStateFlow()

    // The launcher's names: the preferences, and the intent factory it publishes.
    val preferences: PreferencesStore get() = prefs
    /**
     * Same flow as uiState, so writes here reach its collectors.
     */
    val mutableState: MutableStateFlow<((Context) -> Intent)?> get() = _uiState

    init {
        viewModelScope.launch { StartGameCoroutine(this@RalsatraViewModel) }
    }
}
