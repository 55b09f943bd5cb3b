/*
 * Picks the start mode once: if one is already set it returns, otherwise it reads the first values
 * of the language and user-id flags and stores CHOOSE or AUTO by name.
 */
package app.navigation

import androidx.compose.runtime.MutableState
import com.zalritec.khelwala.navigation.NavigationViewModel
import kotlinx.coroutines.flow.first

internal suspend fun autoModeInitializer(
        viewModel: NavigationViewModel,
        modeState: MutableState<String?>
) {
    if (modeState.value != null) return

    val language = viewModel.languageFlow.first()
    val userId = viewModel.userIdFlow.first()

    // The mode-select screen is shown only when both flags are false.
    modeState.value =
            if (!language && !userId)
                    ScreenState.CHOOSE.name
            else ScreenState.AUTO.name
}
