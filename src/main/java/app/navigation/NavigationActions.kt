/*
 * Runs one of two update actions chosen by id. Id 0 starts a manual update check. Any other id
 * ends checking and stores a manual result, which counts as failed when no manifest is loaded.
 */
package app.navigation

import app.update.UpdateCheckResult
import com.zalritec.khelwala.navigation.NavigationViewModel

class NavigationActions(
    private val navigationViewModel: NavigationViewModel,
    private val id: Int
) : Function0<Unit> {

    override fun invoke() {
        when (id) {
            0 -> {
                navigationViewModel.checkForUpdate(isManual = true)
            }

            else -> {
                val uiState = navigationViewModel.mutableUiState
                uiState.value = uiState.value.copy(
                    isChecking = false,
                    checkResult = UpdateCheckResult(isManual = true, isFailed = uiState.value.manifest == null)
                )
            }
        }
    }
}
