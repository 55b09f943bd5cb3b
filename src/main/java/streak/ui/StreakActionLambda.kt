/*
 * An action callback that launches work in the view model's scope. Kind 0 calls refresh, and any
 * other kind runs StreakInitializer on the view model.
 */
package streak.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal class StreakActionLambda(private val kind: Int, private val viewModel: com.zalritec.khelwala.feature.home.streak.StreakViewModel) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> viewModel.viewModelScope.launch { viewModel.refresh() }
            else -> viewModel.viewModelScope.launch { StreakInitializer(viewModel) }
        }
    }
}
