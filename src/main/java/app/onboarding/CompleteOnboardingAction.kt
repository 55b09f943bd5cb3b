/*
 * Runs the onboarding save as one step of an Orbit container: it marks the state as saving, saves
 * the display name, and then either shows an error or finishes. On success it uploads any picked
 * photo, records that onboarding is done, and posts a navigation side effect. Calls to reduce and
 * postSideEffect happen in a fixed order, so the screen sees isSaving change before it sees the
 * matching side effect.
 */
package app.onboarding

import logging.Logger
import app.bot.ErrorResult
import app.bot.Loading
import app.bot.SuccessResult
import com.zalritec.khelwala.feature.auth.OnboardingViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<OnboardingState, OnboardingSideEffect>.completeOnboarding(
    displayName: String,
    viewModel: OnboardingViewModel,
) {
    reduce(OnboardingReducer.StartSaving)
    // The photo size is logged as 0 when no photo has been picked.
    Logger.debug("Completing onboarding: displayName=$displayName, photo=${state.photoBytes?.size ?: 0} bytes")
    // The avatar is passed as null here because the photo bytes are uploaded in a separate call,
    // and only after the profile save returns SuccessResult.
    when (val result = viewModel.authRepository.updateProfile(displayName = displayName, avatar = null)) {
        is ErrorResult -> {
            Logger.errorWithThrowable(result.exception, "Failed to complete onboarding")
            reduce(OnboardingReducer.ClearSaving)
            postSideEffect(ShowError(result.message ?: "Failed to save profile"))
            return
        }
        is Loading -> return
        is SuccessResult -> {
            // Upload the optional photo once the profile is saved; a failed upload does not stop onboarding.
            val photo = state.photoBytes
            if (photo != null) {
                val uploadResult = viewModel.authRepository.uploadAvatar(photo)
                if (uploadResult is ErrorResult) {
                    Logger.warnWithThrowable(uploadResult.exception, "Onboarding photo upload failed")
                    postSideEffect(FreezeShieldUpdate(app.khelwala.R.string.onboarding_photo_failed))
                }
            }
            // Onboarding is recorded as complete only on this path, so a failed profile save
            // leaves it unrecorded and the user can try again.
            viewModel.preferencesDataStore.markOnboardingComplete()
            reduce(OnboardingReducer.FinishSaving)
            postSideEffect(OnboardingSideEffect.NavigateToMain)
        }
    }
}
