package app.game

import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/** The libGDX game activities' notice line over the board's top, hidden until a notice fades it in. */
fun addTopBanner(root: FrameLayout): TextView = TextView(root.context).apply {
    setTextColor(Color.WHITE)
    setBackgroundColor(Color.rgb(0x7A, 0x4D, 0xFF))
    gravity = Gravity.CENTER
    alpha = 0f
    val pad = (12 * resources.displayMetrics.density).toInt()
    setPadding(pad, pad, pad, pad)
    root.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP))
}

/** Shows [text] on the notice line for [millis], then [hide] fades it; a newer notice restarts the wait. */
fun TextView.showNotice(text: String, hide: Runnable, millis: Long) {
    this.text = text
    animate().cancel()
    alpha = 1f
    removeCallbacks(hide)
    postDelayed(hide, millis)
}
