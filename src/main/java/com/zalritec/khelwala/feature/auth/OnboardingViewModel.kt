/*
 * Keeps onboarding state in an Orbit container and handles two user actions as intents. A picked
 * photo is read on the IO dispatcher and stored in state, and a failed read is reported by side
 * effect. Skipping marks onboarding done in preferences and then emits navigation to the main
 * screen.
 */
package com.zalritec.khelwala.feature.auth

import android.content.Context
import androidx.lifecycle.ViewModel
import app.auth2.PreferencesStore
import app.onboarding.OnboardingSideEffect as ButtonStyle
import app.onboarding.OnboardingState as KeyFunctionRef
import android.net.Uri
import app.onboarding.OnboardingReducer
import app.onboarding.PrepareAvatarBytes
import app.onboarding.FreezeShieldUpdate
import com.zalritec.khelwala.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import com.zalritec.khelwala.domain.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

@HiltViewModel
class OnboardingViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val authRepository: AuthRepository,
    val preferencesDataStore: PreferencesStore,
) : ViewModel(), ContainerHost<KeyFunctionRef, ButtonStyle> {

    override val container: Container<KeyFunctionRef, ButtonStyle> =
        container(KeyFunctionRef(false, false, null, false))

    /** Reads the picked photo off the main thread and keeps its bytes for the upload; an unreadable one toasts. */
    fun onPhotoSelected(uri: Uri) = intent {
        val bytes = withContext(Dispatchers.IO) { PrepareAvatarBytes(this@OnboardingViewModel, uri)() }
        // Stored even when null, so a failed read clears any earlier photo.
        reduce { state.copy(photoBytes = bytes) }
        if (bytes == null) postSideEffect(FreezeShieldUpdate(R.string.photo_read_failed))
    }

    /** Skips the profile: onboarding counts as done, and on to the main screen. */
    fun skipOnboarding() = intent {
        reduce(OnboardingReducer.SetDismissed)
        preferencesDataStore.markOnboardingComplete()
        // Posted only after markOnboardingComplete returns, so the completion flag is saved before
        // the main screen is reached.
        postSideEffect(ButtonStyle.NavigateToMain)
    }
}
