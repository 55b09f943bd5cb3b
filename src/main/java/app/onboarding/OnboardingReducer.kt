/*
 * Defines named state transitions for the onboarding Orbit state. Each transition is one instance
 * whose kind picks which OnboardingState flags are changed in a copy of the current state.
 */
package app.onboarding

import org.orbitmvi.orbit.syntax.simple.SimpleContext

class OnboardingReducer private constructor(private val kind: Int) : (SimpleContext<OnboardingState>) -> OnboardingState {
    override fun invoke(op: SimpleContext<OnboardingState>): OnboardingState =
        when (kind) {
            0 -> op.state.copy(isSaving = true)
            1 -> op.state.copy(isSaving = false, isComplete = true)
            2 -> op.state.copy(isSaving = false)
            3 -> op.state.copy(isDismissed = true)
            else -> op.state.copy(isComplete = true)
        }

    companion object {
        val StartSaving = OnboardingReducer(0)
        val FinishSaving = OnboardingReducer(1)
        val ClearSaving = OnboardingReducer(2)
        val SetDismissed = OnboardingReducer(3)
        /**
         * Kind 4 matches none of the numbered branches, so MarkError reaches the else branch and
         * only sets isComplete to true.
         */
        val MarkError = OnboardingReducer(4)
    }
}
