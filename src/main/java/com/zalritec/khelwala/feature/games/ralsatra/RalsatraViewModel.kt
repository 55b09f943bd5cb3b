package com.zalritec.khelwala.feature.games.ralsatra

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ralsatra.RalsatraDifficulty
import app.ralsatra.ui.StartGameCoroutine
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
    private val tokenProvider: TokenProvider,
) : ViewModel() {

    val mode: String = savedState["mode"] ?: "ai"
    val voiceEnabled: Boolean = savedState["voice"] ?: false
    /**
     * The value is compared as Any, so only the exact string "friends" gives true; a missing key
     * or any other value gives false.
     */
    val online: Boolean = savedState.get<Any>("online") == "friends"
    /**
     * valueOf is case-sensitive and throws on an unknown name; runCatching turns that, or any
     * other failure, into MEDIUM.
     */
    val difficulty: RalsatraDifficulty = runCatching {
        RalsatraDifficulty.valueOf(savedState.get<String>("diff") ?: "MEDIUM")
    }.getOrDefault(RalsatraDifficulty.MEDIUM)
    val room: String? = savedState["room"]
    val seats: String? = savedState["seats"]

    private val _uiState = MutableStateFlow<Any?>(null)
    val uiState = _uiState.asStateFlow()

    init {
        viewModelScope.launch { StartGameCoroutine() }
    }
}
