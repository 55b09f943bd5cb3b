package app.onboarding

// The onboarding screen's state and one-shot effects (OnboardingViewModel's container).

/**
 * Onboarding as the screen shows it: the profile is being saved ([isSaving]), it was saved
 * ([isComplete]), the chosen photo's bytes ([photoBytes], null for none), and onboarding was
 * skipped ([isDismissed]).
 */
data class OnboardingState(
    val isSaving: Boolean,
    val isComplete: Boolean,
    val photoBytes: ByteArray?,
    val isDismissed: Boolean,
)

/** What the onboarding screen does once: toast ([ShowError], [FreezeShieldUpdate]) or go on to the main screen. */
sealed class OnboardingSideEffect {
    /** Onboarding is done: on to the main screen. */
    object NavigateToMain : OnboardingSideEffect()
}

/** A toast of the string resource [messageRes]. */
data class FreezeShieldUpdate(val messageRes: Int) : OnboardingSideEffect()
