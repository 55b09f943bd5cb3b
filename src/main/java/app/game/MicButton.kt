package app.game

import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.badlogic.gdx.backends.android.AndroidApplication
import com.zalritec.khelwala.R
import voice.VoiceManager

/**
 * The mic button of the libGDX game activities' online games with voice, over the board's bottom corner:
 * RecordAudioClickListener [kind] toggles the mic, or asks for the record permission before voice is set up.
 */
fun addMicButton(host: AndroidApplication, root: FrameLayout, kind: Int): TextView = TextView(host).apply {
    text = host.getString(R.string.voice_chat)
    setTextColor(Color.WHITE)
    setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32))
    val pad = (12 * host.resources.displayMetrics.density).toInt()
    setPadding(pad, pad, pad, pad)
    setOnClickListener(RecordAudioClickListener(host, kind))
    alpha = 0.5f
    root.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
}

/** Green while the mic is live, grey while muted, half shown until voice is set up. */
fun showMic(button: TextView?, voice: VoiceManager?) {
    button ?: return
    button.post {
        button.alpha = if (voice == null) 0.5f else 1f
        button.setBackgroundColor(if (voice?.muted == true) Color.rgb(0x61, 0x61, 0x61) else Color.rgb(0x2E, 0x7D, 0x32))
    }
}
