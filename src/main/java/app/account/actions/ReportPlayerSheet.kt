/*
 * Shows the report form for one player in a bottom sheet, with the view model's outcome under it.
 * The reason, note and checkbox live in remembered state owned here. Submitting passes the player
 * id, reason and note to the view model's reportPlayer. The view model's state drives the loading
 * flag and the status that ReportCounterContent reads.
 */
package app.account.actions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.game.KwBottomSheet
import app.ui.theme.Spacing
import com.zalritec.khelwala.feature.account.AccountViewModel

/**
 * The report sheet that the lobby's player menu opens: a reason, an optional note and the
 * honesty box, then the outcome (sent, already sent, failed) under the form.
 */
@Composable
fun ReportPlayerSheet(
    playerId: String,
    playerName: String,
    onDismiss: () -> Unit,
    viewModel: AccountViewModel = hiltViewModel(),
) {
    // Recomposes on each state change; isReporting and reportStatus both come from here.
    val state = viewModel.container.stateFlow.collectAsState().value
    val reason = remember { mutableStateOf<BoardUpdateScope?>(null) }
    val note = remember { mutableStateOf("") }
    val confirmed = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf<Int?>(null) }
    // Copied on every recomposition, so status follows the view model: null while a report is in
    // flight, because reportPlayer clears it first, and a string resource id once it ends.
    status.value = state.reportStatus
    KwBottomSheet(onDismiss = onDismiss) {
        Column(Modifier.padding(horizontal = Spacing.gutter)) {
            // The third submit argument, the checkbox value, is ignored; the view model trims the
            // note itself.
            ReportPlayerSheetContent(
                playerName = playerName,
                selectedReason = reason,
                noteState = note,
                showCheckbox = true,
                checkedState = confirmed,
                onSubmit = { r, text, _ -> viewModel.reportPlayer(playerId, r, text) },
                isLoading = state.isReporting,
            )
            ReportCounterContent(1, status)()
        }
    }
}

