/*
 * Bridges the onboarding view model's side effects to UI actions: run hands each one to a kind-0
 * SideEffectCollector, which navigates or shows a toast.
 */
package app.onboarding

import android.content.Context
import app.navigation.NavAction
import com.zalritec.khelwala.feature.auth.OnboardingViewModel

/**
 * Collects side effects from the view model and forwards navigation/errors.
 */
internal class SideEffectCollectJob(
    private val viewModel: OnboardingViewModel,
    private val callback: NavAction,
    private val context: Context
) {
    /**
     * Suspends until the flow completes or the calling coroutine is cancelled.
     */
    internal suspend fun run() {
        viewModel.container.sideEffectFlow.collect(
            SideEffectCollector(
                0,
                callback,
                context,
            )
        )
    }
}
