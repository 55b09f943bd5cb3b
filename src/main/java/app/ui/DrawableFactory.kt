package app.ui

import app.res.FontLoader
import com.zalritec.khelwala.R
import android.app.Activity
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable

object DrawableFactory {

    /**
     * Falls back to the platform bold face if loading throws or yields null.
     */
    fun loadBoldTypeface(activity: Activity): Typeface =
        runCatching { FontLoader.loadFont(R.font.grandstander_bold, activity) }
            .getOrNull() ?: Typeface.DEFAULT_BOLD

    /**
     * Creates a two-layer drawable for a layout-based widget with a 3D shadow
     * effect. A bottom layer (shadow color) sits behind a top layer (face color),
     * inset to reveal the shadow by [shadowOffsetPx].
     *
     * When [stateful] is `true` (the default), returns a [StateListDrawable]
     * whose pressed state moves the face down by [shadowOffsetPx].
     * When `false`, returns the resting-state layer drawable directly.
     *
     * @param faceColor        top layer fill color
     * @param shadowColor      bottom layer fill color
     * @param cornerRadius     corner radius in pixels
     * @param shadowOffsetPx   shadow-to-face offset in pixels
     * @param strokeColor      optional stroke color on the face layer
     * @param strokeWidth      stroke width in pixels (0 = no stroke)
     * @param stateful         whether to create a StateListDrawable with pressed state
     */
    fun createButtonDrawable(
        faceColor: Int,
        shadowColor: Int,
        cornerRadius: Float,
        shadowOffsetPx: Int,
        strokeColor: Int? = null,
        strokeWidth: Int = 0,
        stateful: Boolean = true,
    ): Drawable {
        return if (stateful) {
            StateListDrawable().apply {
                // StateListDrawable uses the first entry that matches, and the empty state set
                // matches everything. The pressed entry must therefore be added before the
                // default.
                addState(
                    intArrayOf(android.R.attr.state_pressed),
                    createLayerDrawable(shadowColor, cornerRadius, faceColor,
                        strokeColor, strokeWidth, shadowOffsetPx, pressed = true),
                )
                addState(
                    intArrayOf(),
                    createLayerDrawable(shadowColor, cornerRadius, faceColor,
                        strokeColor, strokeWidth, shadowOffsetPx, pressed = false),
                )
            }
        } else {
            // Without state, only the resting layers are returned, so pressing gives no visual
            // change.
            createLayerDrawable(shadowColor, cornerRadius, faceColor,
                strokeColor, strokeWidth, shadowOffsetPx, pressed = false)
        }
    }

    fun createLayerDrawable(
        shadowColor: Int,
        cornerRadius: Float,
        faceColor: Int,
        strokeColor: Int?,
        strokeWidth: Int,
        shadowOffsetPx: Int,
        pressed: Boolean,
    ): LayerDrawable {
        val shadowLayer = GradientDrawable().apply {
            this.cornerRadius = cornerRadius
            setColor(shadowColor)
        }
        val faceLayer = GradientDrawable().apply {
            this.cornerRadius = cornerRadius
            setColor(faceColor)
            // A stroke is applied only when a colour is given and the width is positive. Otherwise
            // the face stays unstroked.
            if (strokeColor != null && strokeWidth > 0) {
                setStroke(strokeWidth, strokeColor)
            }
        }
        // Layer 0 is the shadow and layer 1 is the face. At rest with offset 6 and height 48, the
        // face covers 0–42 and the shadow 6–48, exposing a 6px band below. When pressed, both
        // cover 6–48, so the face drops onto the shadow.
        return LayerDrawable(arrayOf(shadowLayer, faceLayer)).apply {
            if (pressed) {
                setLayerInset(0, 0, shadowOffsetPx, 0, 0)
                setLayerInset(1, 0, shadowOffsetPx, 0, 0)
            } else {
                setLayerInset(0, 0, shadowOffsetPx, 0, 0)
                setLayerInset(1, 0, 0, 0, shadowOffsetPx)
            }
        }
    }

}
