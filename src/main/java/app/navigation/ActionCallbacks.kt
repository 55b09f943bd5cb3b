/*
 * Runs one of several UI actions through a single callable object. invoke switches on kind and
 * casts owner and payload to the types that kind needs, so a caller has to pair them correctly or
 * the cast throws ClassCastException. The actions include closing the app, asking for the
 * notification permission, marking an inbox item read, installing an update, showing a game guide,
 * and toggling popups.
 */
package app.navigation

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.GameActivity
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.WebSocketListener
import logging.Logger
import app.update.Ready as ReadyToInstall
import app.update.installUpdate

class ActionCallbacks(
    private val kind: Int,
    private val owner: Any?,
    private val payload: Any?
) {
    // The flag only tells this constructor apart; it always builds the kind that hands the entry to the state.
    constructor(state: m0.m_2, entry: m0.k, flag: Boolean) : this(5, state, entry)

    @Suppress("UNCHECKED_CAST")
    operator fun invoke() {
        when (kind) {
            // The flag is cleared before finishAffinity runs. A null owner only clears the flag.
            0 -> {
                (payload as MutableState<Boolean>).value = false
                (owner as Activity?)?.finishAffinity()
            }
            1 -> {
                // Below Android 13 POST_NOTIFICATIONS is not a runtime permission, so the callback
                // is told it was granted without asking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    (owner as ActivityResultLauncher<String>).launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    (payload as Function1<Boolean, Unit>).invoke(true)
                }
            }
            2 -> {
                val id = (payload as InboxItem).id
                val context = owner as Context
                NotificationInbox.update(context, MarkReadAction(id))
            }
            3 -> installUpdate(owner as Context, payload as ReadyToInstall)
            4 -> {
                val event = payload as GameEvent
                val activity = owner as GameActivity
                // The guide runnable is posted to the UI thread, so this kind can be invoked off
                // the main thread.
                activity.runOnUiThread(GameGuideRunnable(8, activity, event))
            }
            5 -> {
                val entry = payload as m0.k
                (owner as m0.m_2).d(entry)
            }
            6 -> (owner as n0.o_2).e(payload as m0.k, false)
            // Kind 7 hides the settings popup and shows the Ralsatra timer. Any kind above 8 also
            // hides the popup but shows the game screen's exit prompt instead.
            7 -> {
                (owner as app.ui.SettingsPopup).visible = false
                (payload as app.ralsatra.RalsatraScreen).timerVisible = true
            }
            8 -> {
                app.game2.openOfflineSocket(owner, payload)
            }
            else -> {
                (owner as app.ui.SettingsPopup).visible = false
                (payload as GameScreen).exitShown = true
            }
        }
    }
}
