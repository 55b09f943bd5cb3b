/*
 * Click handler for the mic button of three activities. Kind 0 binds it to GameActivity, kind 1 to
 * RalsatraActivity and any other value to SnakesActivity. A host of the wrong type throws
 * ClassCastException at click time.
 */
package app.game

import android.Manifest
import android.view.View
import com.badlogic.gdx.backends.android.AndroidApplication
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import com.zalritec.khelwala.core.game.snakes.SnakesActivity

// Toggles the microphone, or asks for the record permission when voice is not set up yet.
class RecordAudioClickListener(private val host: AndroidApplication, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val game = host as GameActivity
                val manager = game.voiceManager
                // Request code 7011 identifies this host's permission result; the ralsatra and
                // snakes branches use 7013 and 7012.
                if (manager == null) game.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 7011)
                else {
                    // Mute is flipped from the current state, so a muted mic becomes unmuted, and
                    // then the button is redrawn.
                    manager.setMicMuted(!manager.muted)
                    game.refreshMicUi()
                }
            }
            1 -> {
                val room = (host as RalsatraActivity).onlineRoom
                // Same flow for the ralsatra room, using its own request code.
                if (room == null) host.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 7013)
                else {
                    room.setMicMuted(!room.muted)
                    host.updateMicButton()
                }
            }
            else -> {
                val session = (host as SnakesActivity).voiceSession
                if (session == null) host.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 7012)
                else {
                    session.setMicMuted(!session.muted)
                    host.updateMicButton()
                }
            }
        }
    }
}
