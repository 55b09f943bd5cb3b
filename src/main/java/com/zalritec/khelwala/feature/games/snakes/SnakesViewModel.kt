/*
 * Reads the snakes match setup from the navigation arguments into read-only fields with defaults.
 * It then starts the launch coroutine in the view model's scope and passes it this instance, so
 * the coroutine can read the config and the mutable state flow.
 */
package com.zalritec.khelwala.feature.games.snakes

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.core.network.TokenProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import snakes.ui.SnakesLaunchCoroutine
import app.auth2.PreferencesStore

/**
 * Shared by the snakes setup and game screens; reads the setup config from the nav args
 * and holds the running match.
 */
@HiltViewModel
class SnakesViewModel @Inject constructor(
    savedState: SavedStateHandle,
    val prefs: PreferencesStore,
    val tokenProvider: TokenProvider,
) : ViewModel() {

    val mode: String = savedState["mode"] ?: "ai"
    val voiceEnabled: Boolean = savedState["voice"] ?: false
    /**
     * The raw value is compared, so a missing or non-string "online" argument gives false.
     */
    val onlineFriends: Boolean = savedState.get<Any>("online") == "friends"
    val playerCount: Int = savedState["players"] ?: 2

    val roomId: String? = savedState["room"]
    /**
     * A missing value defaults to one computer player, and values are clamped: 0 becomes 1 and 5
     * becomes 3.
     */
    val cpuCount: Int = (savedState.get<Int>("cpu") ?: 1).coerceIn(1, 3)
    val seats: String? = savedState["seats"]

    /**
     * Untyped and null until something sets it; the read-only view below exposes the same value.
     */
    val stateFlow = MutableStateFlow<Any?>(null)
    val uiState: StateFlow<Any?> = stateFlow.asStateFlow()

    init {
        viewModelScope.launch { SnakesLaunchCoroutine(this@SnakesViewModel) }
    }

}
