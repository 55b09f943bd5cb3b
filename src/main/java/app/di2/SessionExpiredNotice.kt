package app.di2

import android.content.Context
import android.widget.Toast
import com.zalritec.khelwala.MainActivity
import com.zalritec.khelwala.R
import kotlinx.coroutines.flow.FlowCollector
import logging.Logger

/**
 * The session has expired (SessionManager.sessionExpired, while MainActivity is started): the user is
 * told to sign in again; the navigation host takes the signed-out app to login. app/data's
 * AppEventCollector kind 7, moved out of AppEventCollector.kt, whose other kinds belong to other
 * versions of the account and streak code.
 */
class SessionExpiredNotice(private val target: Any, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            else -> {
                Logger.info("Session expired event received \u2014 tokens cleared, UI will navigate to login")
                val context: Context = target as MainActivity
                Toast.makeText(context, context.getString(R.string.ticket_location_permission_required), Toast.LENGTH_LONG).show()
            }
        }
    }
}
