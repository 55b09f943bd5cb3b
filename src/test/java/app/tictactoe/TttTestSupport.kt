package app.tictactoe

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.SavedStateHandle
import app.account.StandInApp
import app.auth2.PreferencesTokenProvider
import com.zalritec.khelwala.feature.games.tictactoe.TttViewModel

/** TttViewModel as app/di2's ViewModelFactory builds it, with the tic-tac-toe route's arguments. */
internal fun StandInApp.tttViewModel(vararg args: Pair<String, Any?>) =
    TttViewModel(context, SavedStateHandle(mapOf(*args)), PreferencesTokenProvider(prefs), prefs)

/** Taps [cell] (0..8, row by row) on this board node. */
internal fun SemanticsNodeInteraction.tapCell(cell: Int) = performTouchInput {
    click(Offset((cell % 3 + 0.5f) * width / 3f, (cell / 3 + 0.5f) * height / 3f))
}
