package app.testing

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import kotlinx.coroutines.Dispatchers
import androidx.compose.ui.test.junit4.ComposeTestRule
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Waits up to [timeoutMs] of real time (the stand-in server answers on its own threads) for
 * [condition], moving the main looper's clock on by [stepMs] each round, so that delays on the main
 * dispatcher (debounce, polls, snackbars, animations) pass.
 */
fun ComposeTestRule.waitFor(timeoutMs: Long = 20_000, stepMs: Long = 50, condition: () -> Boolean) =
    waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        condition()
    }

/** [waitFor] a node showing [text]. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 20_000) =
    waitFor(timeoutMs) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

/**
 * The compose rule the screen tests use: effects (LaunchedEffect, collectAsState) and the recomposer
 * run on the main looper, as in the app. The rule's default unconfined dispatcher resumes a collector
 * on the thread that emitted (the stand-in's, a socket's, a computer player's), and the recomposer
 * after it, which then touches the views off the main thread. Delays in effects pass on the main
 * looper's clock, as [waitFor] moves it.
 */
@OptIn(ExperimentalTestApi::class)
fun screenRule() = createAndroidComposeRule<ComponentActivity>(Dispatchers.Main)
