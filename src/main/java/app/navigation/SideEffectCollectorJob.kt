/*
 * Passes every side effect of the home view model's container to a kind-0 SideEffectHandler, which
 * uses the scope, navigator, context, navigation view model and activity-result launcher held by
 * this job.
 */
package app.navigation

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.navigation.NavController
import com.zalritec.khelwala.feature.home.HomeViewModel
import com.zalritec.khelwala.navigation.NavigationViewModel
import kotlinx.coroutines.CoroutineScope

internal class SideEffectCollectorJob(
    private val viewModel: HomeViewModel,
    private val scope: CoroutineScope,
    private val navigator: NavController,
    private val context: Context,
    private val navViewModel: NavigationViewModel,
    private val state: ActivityResultLauncher<Intent>,
) {
    suspend fun run() {
        // collect suspends while the flow keeps emitting; cancelling the calling coroutine stops
        // it.
        viewModel.container.sideEffectFlow.collect(
            SideEffectHandler(scope, navigator, context, navViewModel, state, 0),
        )
    }
}
