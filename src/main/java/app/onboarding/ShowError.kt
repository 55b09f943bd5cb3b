/*
 * A side effect carrying text that the screen shows as a short toast.
 */
package app.onboarding

data class ShowError(val message: String) : OnboardingSideEffect()
