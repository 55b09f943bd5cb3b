/*
 * Passes the AI game result carried by a home event, together with the other captured values, to
 * launchAiGame when invokeSuspend runs in a coroutine.
 */
package app.navigation

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import app.home.HomeEvent
import app.home.NavigateToAIGame
import com.zalritec.khelwala.navigation.NavigationViewModel

class ResultCoroutine(private val context: Context, private val navigationViewModel: NavigationViewModel, private val event: HomeEvent, private val resultCallback: ManagedActivityResultLauncher<Intent, ActivityResult>) {

    suspend fun invokeSuspend() {
                // Precondition: event must be a NavigateToAIGame, or this cast throws
                // ClassCastException.
                launchAiGame(context, navigationViewModel, (event as NavigateToAIGame).aiGameResult, resultCallback)
    }

}
