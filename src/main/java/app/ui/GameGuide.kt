package app.ui

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.res.FontLoader
import app.util.ActivityHelper
import com.badlogic.gdx.backends.android.AndroidApplication
import com.zalritec.khelwala.R

/**
 * First-run walkthrough shown on top of the game.
 */
class GameGuide(
    private val activity: AndroidApplication,
    private val root: FrameLayout,
    showPowerUpSteps: Boolean,
    firstRun: Boolean,
    /**
     * Custom step-text array, as title/body pairs. When null the default steps are built
     * inline; when supplied, that array is used in full.
     */
    customSteps: IntArray? = null,
    /** Suffix for the done-flag key; null = the default "first_game_guide_done". */
    private val prefsKey: String? = null,
    /** Text for the first hint line; null = the default welcome line. */
    private val titleResId: Int? = null,
    /** Called once when the guide finishes or is dismissed. */
    private val onDone: () -> Unit,
) {
    private val context: Context = ActivityHelper.wrapContext(activity)
    private val density = activity.resources.displayMetrics.density
    /**
     * Any failure loading the font falls back to Typeface.DEFAULT.
     */
    private val bodyFont: Typeface =
        runCatching { FontLoader.loadFont(R.font.inter_semibold, activity) }.getOrNull()
            ?: Typeface.DEFAULT
    private val boldFont: Typeface = DrawableFactory.loadBoldTypeface(activity)

    /**
     * Entries are read in title/body pairs, so step n uses entries 2n and 2n+1. The default list
     * has 8 entries (4 steps), or 10 (5 steps) with the power-up pair.
     */
    private val stepTextIds = customSteps ?: buildList {
        add(R.string.guide_step_welcome_body)
        add(R.string.guide_step_hints_body)
        add(R.string.guide_step_tokens_body)
        add(R.string.guide_step_tokens_dice_body)
        // The power-up step is only included when requested.
        if (showPowerUpSteps) {
            add(R.string.guide_step_use_body)
            add(R.string.guide_step_restore_body)
        }
        add(R.string.guide_step_close_body)
        add(R.string.guide_step_roll_body)
        add(R.string.guide_step_turn_body)
        add(R.string.guide_step_moves_body)
    }.toIntArray()

    var guideView: TextView? = null
    /**
     * When this is not the first run, advance does nothing and dismiss never calls onDone.
     */
    private var finished = !firstRun
    /**
     * -1 means no step panel is showing.
     */
    var step = -1
        private set
    // The hint-panel UI (built once, then repopulated per step).
    var panel: LinearLayout? = null
    private var titleView: TextView? = null
    private var bodyView: TextView? = null
    private var nextButton: TextView? = null

    /** Removes ONLY the step panel (the hint line, if shown, is untouched). */
    fun hide() {
        panel?.let { root.removeView(it) }
        panel = null
        step = -1
    }

    private fun dp(value: Int): Int = (value * density).toInt()

    /** Closes the panel and the hint line; reports the guide as done if it wasn't yet. */
    fun dismiss() {
        hide()
        guideView?.let { it.visibility = View.GONE }
        // onDone runs at most once, whether the guide ends through dismiss or advance(3).
        if (!finished) {
            finished = true
            onDone()
        }
    }

    /**
     * Advances the guide: stage 1 and 2 show a hint line, stage 3 finishes the guide, any
     * other stage hides the hint line.
     */
    fun advance(stage: Int) {
        // Once finished, every stage is ignored, including the ones that would hide the hint line.
        if (finished) return
        when (stage) {
            1 -> showText(titleResId ?: R.string.guide_local_welcome)
            2 -> showText(R.string.guide_local_powerups)
            3 -> {
                // finished is set before onDone, so a call back into advance or dismiss from
                // onDone returns early.
                finished = true
                // Mark the intro as done so it never shows again.
                if (prefsKey == null) {
                    activity.getSharedPreferences("kw_game_guide", android.content.Context.MODE_PRIVATE)
                        .edit().putBoolean("first_game_guide_done", true).apply()
                } else {
                    activity.getSharedPreferences("kw_game_guide", android.content.Context.MODE_PRIVATE)
                        .edit().putBoolean("first_game_guide_done_$prefsKey", true).apply()
                }
                guideView?.let { it.visibility = View.GONE }
                onDone()
            }
            else -> guideView?.let { it.visibility = View.GONE }
        }
    }

    /** Shows [resId] as one centered line near the screen bottom; skipped while the step panel is open. */
    private fun showText(resId: Int) {
        // While the panel is open the hint line is neither shown nor updated.
        if (panel != null) return
        // The hint view is created and added to root once, then reused for later texts.
        val view = guideView ?: TextView(activity).apply {
            setTextColor(GameColors.textPrimary)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            typeface = boldFont
            gravity = Gravity.CENTER
            val sidePad = dp(14)
            val ph = dp(5)
            // The extra bottom padding equals the drawable's bottomThickness.
            setPadding(sidePad, ph, sidePad, ph + dp(3))
            background = DrawableFactory.createButtonDrawable(
                fillColor = GameColors.surface,
                borderColor = GameColors.cardBackground,
                radius = 999f * density,
                bottomThickness = dp(3),
            )
            // A non-clickable view doesn't consume touches, so taps reach the game below.
            isClickable = false
            isFocusable = false
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                bottomMargin = sidePad
            }
        }
        if (guideView == null) { root.addView(view); guideView = view }
        view.also {
            it.text = context.getString(resId)
            it.visibility = View.VISIBLE
        }
    }

    /** Shows walkthrough step [index] in the floating panel (built once on first use); past the last step it closes the panel. */
    fun showGuideStep(index: Int) {
        // Example with 8 entries: index 4 gives 8 >= 8 and closes the panel.
        if (index * 2 >= stepTextIds.size) { hide(); return }
        step = index
        val existing = panel
        if (existing == null) {
            // The panel is built only on first use; later calls just repopulate the texts.
            val bottomTickness = dp(4)
            val built = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(14), dp(8), dp(8), dp(10) + bottomTickness)
                background = DrawableFactory.createButtonDrawable(
                    GameColors.surface, GameColors.cardBackground, Palette.fontSizeMedium * density, bottomTickness,
                )
                // Visual-only panel: it doesn't take touches itself.
                isClickable = false
                isFocusable = false
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.BOTTOM
                    setMargins(dp(12), 0, dp(12), dp(10))
                }
            }

            // Title row: title · Next · close ×.
            val row = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
            titleView = TextView(activity).apply {
                setTextColor(GameColors.textPrimary)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                typeface = boldFont
                maxLines = 2
                // Zero width with weight 1 lets the title take the leftover width, pushing Next
                // and × to the right end.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }
            nextButton = TextView(activity).apply {
                setTextColor(GameColors.surface)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                typeface = boldFont
                gravity = Gravity.CENTER
                setPadding(dp(14), dp(4), dp(14), dp(4) + dp(3))
                background = DrawableFactory.createButtonDrawable(
                    GameColors.accent, GameColors.shadow, Palette.fontSizeSmall * density, dp(3),
                )
                // Index 0 advances to the next step; the close button below uses 1 to hide the
                // panel.
                setOnClickListener(DialogClickListener(this@GameGuide, 0))
            }
            val close = TextView(activity).apply {
                text = "×"
                contentDescription = context.getString(R.string.close_description)
                setTextColor(GameColors.accent)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                gravity = Gravity.CENTER
                setPadding(dp(12), 0, dp(6), dp(2))
                setOnClickListener(DialogClickListener(this@GameGuide, 1))
            }
            row.addView(titleView)
            row.addView(nextButton)
            row.addView(close)

            bodyView = TextView(activity).apply {
                setTextColor(GameColors.textSecondary)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                typeface = bodyFont
                setLineSpacing(0f, 0.95f)
                setPadding(0, dp(2), dp(4), 0)
            }
            built.addView(row)
            built.addView(bodyView)
            root.addView(built)
            panel = built
        }
        // Step texts come in title/body pairs; the button reads "finish" on the last step.
        titleView?.text = context.getString(stepTextIds[index * 2])
        bodyView?.text = context.getString(stepTextIds[index * 2 + 1])
        // With 8 entries, index 3 gives (3 + 1) * 2 = 8, so the last step shows "finish".
        nextButton?.text = context.getString(
            if ((index + 1) * 2 >= stepTextIds.size) R.string.guide_tutorial_finish else R.string.guide_tutorial_next
        )
    }
}
