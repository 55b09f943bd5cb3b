/*
 * Builds and toggles the emoji popup for an EmojiPanel. In mode 0 a click either builds a scrim
 * covering root, holding a panel of emoji cells, label chips and a mute switch, and stores it in
 * panel.popup, or dismisses the popup that is already shown. The scrim gets a mode 1 listener, so
 * a tap outside the panel only dismisses. Cells and chips get EmojiClickListener in modes 0 and 1,
 * and the switch gets MuteChangeListener; those do the sending and muting.
 */
package emoji.picker

import compat.FontLoader
import compat.ResourcesCompat
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import app.ui.GameColors
import reaction.Emoji

/**
 * Click handling for the emoji button and the popup scrim.
 * Mode 0 opens the emoji grid popup, or closes it when it is already shown;
 * any other mode only closes the popup.
 */
class PickerToggleListener(val value: EmojiPanel, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val panel = value
        if (mode != 0) {
            panel.dismissPopup()
            return
        }
        if (panel.popup == null) {
            val ctx = panel.ctx
            // Any exception while loading the font leaves it null, and the chips and mute label
            // then fall back to Typeface.DEFAULT_BOLD.
            val displayFont =
                try {
                    FontLoader.loadFont(R.font.cartoon_font, ctx)
                } catch (_: Exception) {
                    null
                }
            val col = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                background = GradientDrawable().apply {
                    cornerRadius = panel.dp(16).toFloat()
                    setColor(GameColors.panelBackground)
                }
                elevation = panel.dp(8).toFloat()
                setPadding(panel.dp(8), panel.dp(8), panel.dp(8), panel.dp(6))
                // Clickable so that taps on the panel's padding or gaps are consumed here and do
                // not fall through to the scrim, which would close the popup.
                isClickable = true
            }
            // Six 44 dp cells make a full row 264 dp wide, the same width later given to chip rows
            // and the mute row; a last row with fewer emoji is simply shorter.
            for (rowEmoji in Emoji.grid.chunked(6)) {
                val row = LinearLayout(ctx)
                for (emoji in rowEmoji) {
                    val btn_ = TextView(ctx).apply {
                        text = emoji.glyph
                        gravity = Gravity.CENTER
                        textSize = 26f
                        contentDescription = panel.strings.getString(emoji.labelRes)
                        val outValue = TypedValue()
                        // Uses the theme's borderless ripple when the attribute resolves to a
                        // resource; otherwise the cell has no background.
                        val ripple =
                            if (ctx.theme.resolveAttribute(
                                    android.R.attr.selectableItemBackgroundBorderless,
                                    outValue,
                                    true
                                )
                            ) {
                                ResourcesCompat.getDrawable(
                                    ctx.resources,
                                    outValue.resourceId,
                                    ctx.theme,
                                )
                            } else {
                                null
                            }
                        background = ripple
                        setOnClickListener(EmojiClickListener(panel, emoji, 0))
                    }
                    row.addView(btn_, LinearLayout.LayoutParams(panel.dp(44), panel.dp(44)))
                }
                col.addView(row)
            }
            // Chips go two per row with equal weight, so 5 chips give rows of 2, 2 and 1, and the
            // lone chip spans the whole 264 dp.
            for (value in Emoji.chips.chunked(2)) {
                val rowChips = LinearLayout(ctx)
                for ((index, emoji) in value.withIndex()) {
                    val tv_ = TextView(ctx).apply {
                        text = panel.strings.getString(emoji.labelRes)
                        typeface = displayFont ?: Typeface.DEFAULT_BOLD
                        textSize = 14f
                        setTextColor(GameColors.chipText)
                        gravity = Gravity.CENTER
                        maxLines = 1
                        background = GradientDrawable().apply {
                            cornerRadius = panel.dp(20).toFloat()
                            setColor(GameColors.chipBackground)
                        }
                        setPadding(panel.dp(10), panel.dp(6), panel.dp(10), panel.dp(6))
                        setOnClickListener(EmojiClickListener(panel, emoji, 1))
                    }
                    val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                        topMargin = panel.dp(4)
                        // Only the second chip in a row gets a start margin, which leaves a 6 dp
                        // gap between the pair.
                        if (index > 0) {
                            marginStart = panel.dp(6)
                        }
                    }
                    rowChips.addView(tv_, lp)
                }
                col.addView(rowChips, LinearLayout.LayoutParams(panel.dp(264), LinearLayout.LayoutParams.WRAP_CONTENT))
            }
            val mute_ = LinearLayout(ctx)
            mute_.gravity = Gravity.CENTER_VERTICAL
            val label_ = TextView(ctx).apply {
                text = panel.strings.getString(R.string.mute_emoji_sounds)
                typeface = displayFont ?: Typeface.DEFAULT_BOLD
                textSize = 14f
                setTextColor(GameColors.labelText)
            }
            val sw_ = Switch(ctx).apply {
                // The starting state is set before the listener is attached, so opening the popup
                // neither writes the preference nor removes views.
                isChecked = panel.muted
                setOnCheckedChangeListener(MuteChangeListener(panel))
            }
            mute_.addView(label_, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            mute_.addView(sw_)
            col.addView(mute_, LinearLayout.LayoutParams(panel.dp(264), LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = panel.dp(4)
            })
            val scrim_ = FrameLayout(ctx).apply {
                isClickable = true
                setOnClickListener(PickerToggleListener(panel, 1))
            }
            // The panel sits bottomMargin + 50 dp up, 78 dp with the default 28, which leaves 8 dp
            // above the 42 dp button at 28 dp. marginEnd is endMargin minus 8 but never under 8:
            // 16 gives 8, 30 gives 22.
            scrim_.addView(col, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                bottomMargin = panel.dp(panel.bottomMargin + 50)
                marginEnd = panel.dp(maxOf(8, panel.endMargin - 8))
            })
            // Added after the existing children, so it draws above views already in root and gets
            // their touches first.
            panel.root.addView(scrim_, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // Storing the scrim lets a later mode 0 click, or dismissPopup, find it and remove it.
            panel.popup = scrim_
        } else {
            panel.dismissPopup()
        }
    }
}
