/*
 * Captures a context, navigation view model, AI game result and activity-result launcher when it
 * is built, so that a later invokeSuspend call from a coroutine hands all four unchanged to
 * launchAiGame.
 */
package app.navigation

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.zalritec.khelwala.core.model.AIGameResult
import com.zalritec.khelwala.navigation.NavigationViewModel

class AiGameResultCoroutine(private val context: Context, private val navigationViewModel: NavigationViewModel, private val aiGameResult: AIGameResult, private val resultCallback: ManagedActivityResultLauncher<Intent, ActivityResult>) {

    suspend fun invokeSuspend() {
                launchAiGame(context, navigationViewModel, aiGameResult, resultCallback)
    }

}
