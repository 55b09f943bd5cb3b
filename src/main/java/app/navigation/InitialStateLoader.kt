/*
 * Records the current language flag, suspends until readySignal emits once, and only then shows
 * the update dialog.
 */
package app.navigation

import com.zalritec.khelwala.navigation.NavigationViewModel
import kotlinx.coroutines.flow.first

class InitialStateLoader(private val model: NavigationViewModel) {
    suspend operator fun invoke() {
        model.initialized = model.isLanguageSelected().first()
        model.readySignal.first()
        model.mutableUpdateDialogVisible.value = true
    }
}
