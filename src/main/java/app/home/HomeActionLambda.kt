/*
 * Acts as a no-argument callback whose behaviour is picked by a numeric action id given at
 * construction.
 */
package app.home

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import app.quest.NotificationBanner
import com.zalritec.khelwala.R

class HomeActionLambda(
    private val actionId: Int,
    private val context: Context,
    private val showDialogState: MutableState<Boolean>
) : () -> Unit {
    /**
     * Id 0 opens or closes the dialog, depending on whether notification permission is still
     * needed. Any other id closes the dialog and opens a system share sheet with the app's share
     * message.
     */
    override fun invoke() {
        when (actionId) {
            0 -> {
                showDialogState.value = NotificationBanner.needsNotificationPermission(context)
            }
            else -> {
                showDialogState.value = false
                val shareText = context.getString(R.string.share_app_message, "https://gamehub.example")
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, shareText)
                }
                // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the context given is not
                // an Activity.
                context.startActivity(
                    Intent.createChooser(shareIntent, null)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }
}
