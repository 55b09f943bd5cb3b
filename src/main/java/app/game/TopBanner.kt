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
