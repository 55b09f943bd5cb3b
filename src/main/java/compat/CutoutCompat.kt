package compat

import android.os.Build
import android.view.WindowManager

/** Lets a full-screen dialog draw into the display cutout (API 28+). */
object CutoutCompat {
    fun applyCutoutMode(attributes: WindowManager.LayoutParams) {
        if (Build.VERSION.SDK_INT >= 28) attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}
