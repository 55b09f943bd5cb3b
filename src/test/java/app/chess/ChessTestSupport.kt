package app.chess

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.SavedStateHandle
import app.account.StandInApp
import app.auth2.PreferencesTokenProvider
import com.zalritec.khelwala.feature.games.chess.ChessViewModel
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

/** ChessViewModel as app/di2's ViewModelFactory builds it, with the chess route's arguments. */
internal fun StandInApp.chessViewModel(vararg args: Pair<String, Any?>) =
    ChessViewModel(context, SavedStateHandle(mapOf(*args)), PreferencesTokenProvider(prefs), prefs)

/** Runs the main looper (its clock [step] ms at a time) while the sockets' and the engine's threads work, until [condition]. */
internal fun awaitMain(timeoutMs: Long = 10_000, step: Long = 50, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
    }
}

/** Taps [square] ("e2") on this board node; [flipped] when black is at the bottom. */
internal fun SemanticsNodeInteraction.tapSquare(square: String, flipped: Boolean = false) = performTouchInput {
    val file = square[0] - 'a'
    val rank = square[1] - '1'
    val col = if (flipped) 7 - file else file
    val row = if (flipped) rank else 7 - rank
    click(Offset((col + 0.5f) * width / 8f, (row + 0.5f) * height / 8f))
}

/** Taps [from] then [to]. */
internal fun SemanticsNodeInteraction.move(from: String, to: String, flipped: Boolean = false) {
    tapSquare(from, flipped)
    tapSquare(to, flipped)
}
