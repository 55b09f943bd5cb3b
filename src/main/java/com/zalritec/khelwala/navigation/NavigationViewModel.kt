package com.zalritec.khelwala.navigation

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.core.network.api.SettingsApi
import com.zalritec.khelwala.core.network.model.AppConfigDto
import com.zalritec.khelwala.domain.repository.AuthRepository
import com.zalritec.khelwala.domain.repository.FriendsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import app.auth2.PreferencesStore
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.events.GameInvites
import app.navigation.PendingRouteCollector
import app.navigation.checkAppUpdate
import app.navigation.loadFriendRequestBadge
import app.update.UpdateManifest
import app.update.UpdateResult
import app.update.UpdateViewModelState

@HiltViewModel
class NavigationViewModel @Inject constructor(
    private val preferencesDataStore: PreferencesStore,
    internal val settingsApi: SettingsApi,
    internal val friendsRepository: FriendsRepository,
    internal val authRepository: AuthRepository,
    internal val application: Application
) : ViewModel() {

    @Volatile internal var initialized = false
    internal var updateCheckPending = false

    val pendingNavigationRoute = preferencesDataStore.pendingNavigationRouteFlow
    val accessToken = preferencesDataStore.accessTokenFlow
    val userId = preferencesDataStore.userIdFlow
    val refreshToken = preferencesDataStore.refreshTokenFlow

    private val _updateDialogVisible = MutableStateFlow(false)
    val updateDialogVisible: StateFlow<Boolean> = _updateDialogVisible

    /** Number of pending friend requests. */
    val pendingFriendRequestCount: StateFlow<Int> =
        friendsRepository.friendRequests.map { requests ->
            requests.size
        }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    private val _updateInfo = MutableStateFlow<UpdateManifest?>(null)
    val updateInfo: StateFlow<UpdateManifest?> = _updateInfo.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _uiState = MutableStateFlow(
        UpdateViewModelState(null, UpdateResult.NONE, false, null)
    )
    val uiState: StateFlow<UpdateViewModelState> = _uiState.asStateFlow()

    /** The update state as checkAppUpdate writes it, and as the navigation host reads it. */
    internal val mutableUiState: MutableStateFlow<UpdateViewModelState> get() = _uiState
    val updateState: StateFlow<UpdateViewModelState> get() = uiState

    // ── Session and navigation state, as the navigation host reads it ────────────

    /** The preferences, as the navigation code reaches them. */
    internal val preferencesStore: PreferencesStore get() = preferencesDataStore

    /** Signed in, with an account or as the offline guest. */
    val isLoggedIn: Flow<Boolean> = preferencesDataStore.hasSessionFlow

    /** Signed in as a guest (an offline guest or an anonymous device account). */
    val isGuest: Flow<Boolean> = preferencesDataStore.isAnonymous

    private val _isReady = MutableStateFlow(false)

    /** True once the stored session and the route saved before a language change are read. */
    val isReady: StateFlow<Boolean> = _isReady.asStateFlow()

    /** The friend requests waiting, for the friends tab's badge. */
    val pendingFriendRequests: StateFlow<Int> get() = pendingFriendRequestCount

    /** The route to reopen after a language change recreated the app (PendingRouteCollector writes it). */
    internal val mutableUpdateInfo = MutableStateFlow<String?>(null)
    val localeRestoreRoute: StateFlow<String?> = mutableUpdateInfo.asStateFlow()

    fun onLocaleRestored() {
        mutableUpdateInfo.value = null
    }

    val notificationPermissionAsked: Flow<Boolean> = preferencesDataStore.notifPermissionAskedFlow

    fun onNotificationPermissionAsked() {
        viewModelScope.launch { preferencesDataStore.setNotifPermissionAsked(true) }
    }

    /** Loads the friend requests again (a screen asked through GameInvites.refreshRequested). */
    fun onRefreshRequested() {
        GameInvites.refreshRequested.value = false
        viewModelScope.launch { loadFriendRequestBadge(this@NavigationViewModel) }
    }

    /** The player's name, for the account tab. */
    val onboardingFlow: Flow<String?> = preferencesDataStore.userNameFlow

    /** The player's avatar, for the account tab. */
    val userProfile: Flow<String?> = preferencesDataStore.userAvatarFlow

    /** The update host has told the last check's outcome; it isn't told again. */
    fun onUpdatePromptHandled() {
        _uiState.value = _uiState.value.copy(checkResult = null)
    }

    /**
     * Property initializers and init blocks run in textual order, so every flow used here or in
     * checkForUpdate must be declared above this block.
     */
    init {
        viewModelScope.launch {
            // Suspends until the pending route emits once. Initialized stays false until then; it
            // tells the navigation host whether the stored session is signed in.
            pendingNavigationRoute.first()
            initialized = preferencesDataStore.hasSessionFlow.first()
            // The route saved before a language change is restored once, then cleared.
            PendingRouteCollector(this@NavigationViewModel)()
            _isReady.value = true
        }

        viewModelScope.launch {
            // Collects and discards every value for as long as the view model lives.
            accessToken.collect()
        }

        viewModelScope.launch {
            userId.collect()
        }

        viewModelScope.launch {
            refreshToken.collect()
        }

        checkForUpdate(isManual = false)

        viewModelScope.launch {
            updateInfo.collect { info ->
                if (info != null) {
                    // Any non-null manifest shows the dialog. Nothing here hides it again.
                    _updateDialogVisible.value = true
                }
            }
        }
    }

    /**
     * Initialized after the init block runs, so init must not read it.
     */
    val tokenExpiresAt = preferencesDataStore.tokenExpiresAtFlow

    // ── Update check ─────────────────────────────────────────────────────────

    fun checkForUpdate(isManual: Boolean) {
        // Skips a second check while one is running. The finally below clears the flag even when
        // the request fails.
        if (_uiState.value.isChecking) return
        _uiState.value = _uiState.value.copy(isChecking = true)
        viewModelScope.launch {
            try {
                checkAppUpdate(this@NavigationViewModel, isManual)
                _updateInfo.value = _uiState.value.manifest
            } catch (e: Exception) {
                // On failure the previous manifest is kept, and a silent check also leaves
                // errorMessage unchanged.
                if (isManual) _errorMessage.value = e.message
            } finally {
                _uiState.value = _uiState.value.copy(isChecking = false)
            }
        }
    }

    internal fun toUpdateInfo(dto: AppConfigDto): UpdateManifest = dto.toUpdateInfo()

    private fun AppConfigDto.toUpdateInfo(): UpdateManifest {
        // A blank download URL falls back to a fixed default. Null release notes become empty
        // strings below.
        val url = downloadUrl.ifBlank { "https://downloads.example/app.apk" }
        return UpdateManifest(
            latestVersionCode = latestVersionCode,
            minSupportedVersionCode = minSupportedVersionCode,
            latestVersion = latestVersion,
            downloadUrl = url,
            apkSha256 = apkSha256,
            releaseNotesEn = releaseNotes?.en ?: "",
            releaseNotesHi = releaseNotes?.hi ?: "",
            apkSizeBytes = apkSizeBytes,
            forceUpdate = forceUpdate
        )
    }
}
