package app.res

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/** The app's fonts (res/font) as typefaces for the game's Android views. */
object FontLoader {
    fun loadFont(resId: Int, context: Context): Typeface =
        ResourcesCompat.getFont(context, resId) ?: throw IllegalStateException("Font $resId not found")

    fun load(resId: Int, context: Context): Typeface = loadFont(resId, context)
}
