/*
 * Shows a round emoji button on a root FrameLayout and holds the state that the picker's click
 * listeners read and change. attachButton adds the button and registers a receive callback with
 * the channel. A button click goes to PickerToggleListener, which builds the popup and stores it
 * in popup; EmojiClickListener sends through channel only when gate allows it, then calls
 * dismissPopup. Shown emoji views stay in attachedViews until removeEntry takes them out, which
 * MuteChangeListener also calls, and destroy undoes all of this.
 */
package emoji.picker

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import app.navigation.SwitchActionLambda
import app.ui.GameColors
import com.airbnb.lottie.LottieAnimationView
import reaction.EmojiChannel
import reaction.EmojiGate

/**
 * Emoji picker with a floating button, a popup emoji grid and the emoji
 * views shown on top of the root layout.
 */
class EmojiPanel(
    val root: FrameLayout,
    val channel: EmojiChannel,
    val myUserId: String,
    val strings: Context,
    val listener: (GlyphKey) -> Unit,
) {
    val ctx: Context = root.context
    val density = ctx.resources.displayMetrics.density
    /**
     * Converts dp to pixels and truncates the result: at density 2.75, dp(10) is 27.5, cut to 27.
     */
    fun dp(v: Int) = (v * density).toInt()

    val gate = EmojiGate()
    /**
     * Read once here from the same preference file and key that MuteChangeListener writes; that
     * listener also updates this field.
     */
    var muted: Boolean = ctx.getSharedPreferences("kw_emoji", Context.MODE_PRIVATE)
        .getBoolean("muted", false)

    val attachedViews = ArrayList<View>()

    // FAB button state – set by attachButton()
    var endMargin = 16
    /**
     * Read in dp by the popup layout to place the grid above the button; attachButton resets it to
     * 28.
     */
    var bottomMargin = 28

    /**
     * Non-null only while the popup scrim is in root; null here makes the next button click build
     * a new grid.
     */
    var popup: FrameLayout? = null

    // ── FAB Button ───────────────────────────────────────────────
    val button: ImageButton =
        ImageButton(ctx).apply {
            setImageResource(R.drawable.ic_sf_smiley)
            scaleType = ImageView.ScaleType.FIT_CENTER
            val pad = dp(10)
            setPadding(pad, pad, pad, pad)
            background =
                GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(GameColors.panelBackground)
                    setStroke(dp(3), GameColors.strokeColor)
                }
            imageTintList = ColorStateList.valueOf(GameColors.iconTint)
            contentDescription = strings.getString(R.string.emoji_panel_fab_desc)
            setOnClickListener(PickerToggleListener(this@EmojiPanel, 0))
        }

    // ── Popup emoji grid ─────────────────────────────────────────
    fun dismissPopup() {
        popup?.let { root.removeView(it) }
        popup = null
    }

    /** Whether destroy() has already been called. */
    var destroyed = false

    // ── Cleanup ──────────────────────────────────────────────────
    fun destroy() {
        destroyed = true
        channel.setOnEmoji(null)
        dismissPopup()
        // Iterates over a copy because removeEntry removes from attachedViews, which would
        // otherwise change the list during the loop.
        attachedViews.toList().forEach { removeEntry(it) }
        root.removeView(button)
    }

    /** Remove a single attached emoji view. */
    fun removeEntry(view: View) {
        attachedViews.remove(view)
        val container = view as? ViewGroup
        // Each entry is expected to be a container whose first child may be a Lottie view; its
        // animation is cancelled before removal, and an entry that is not a container is just
        // removed.
        val lottie = container?.getChildAt(0) as? LottieAnimationView
        lottie?.cancelAnimation()
        root.removeView(view)
    }

    companion object {
        /**
         * Attach the emoji FAB button to the root layout.
         * Also wires up the channel's emoji-receive callback.
         */
        @JvmStatic
        fun attachButton(
            panel: EmojiPanel,
            endMarginDp: Int,
        ) {
            // endMargin is stored so the popup can line up its right edge with this button.
            panel.endMargin = endMarginDp
            panel.bottomMargin = 28
            panel.root.addView(
                panel.button,
                FrameLayout.LayoutParams(
                    panel.dp(42),
                    panel.dp(42),
                ).apply {
                    gravity = Gravity.BOTTOM or Gravity.END
                    bottomMargin = panel.dp(panel.bottomMargin)
                    marginEnd = panel.dp(endMarginDp)
                },
            )
            // Registered after the button is added; destroy clears it by passing null.
            val callback = SwitchActionLambda(panel, 12)
            panel.channel.setOnEmoji(callback)
        }
    }
}
