package snakes.ui

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * The snakes screen's effect (SnakesScreen names it ChessActions, an R8 label it shares with other lambdas): once the
 * view model has published the launch ((Context) -> Intent), it starts the snakes activity for its result, once; the
 * saved flag keeps a configuration change from starting it again.
 */
internal fun SnakesLaunchEffect(
    launcher: ActivityResultLauncher<Intent>,
    context: Context,
    state: State<Any?>,
    launched: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
    @Suppress("UNCHECKED_CAST")
    val build = state.value as? (Context) -> Intent
    if (build != null && !launched.value) {
        launched.value = true
        launcher.launch(build(context))
    }
}

