package app.ui

import android.view.View

/** Click listener for the guide panel: index 0 moves to the next step, any other index closes the panel. */
class DialogClickListener(
    private val guide: GameGuide,
    private val index: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            // This passes step + 1 even past the last step; showGuideStep then closes the panel.
            0 -> guide.showGuideStep(guide.step + 1)
            else -> guide.hide()
        }
    }
}
