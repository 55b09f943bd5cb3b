/*
 * Builds and shows a full-screen, non-cancellable results dialog for a finished game. The card
 * holds a trophy or flag icon, a title, one ranked row per player with avatar and name, an
 * optional message, and one or two buttons. showDialog builds the whole view tree in code, shows
 * the Dialog, then plays a fade-and-scale entrance on the card, and dismissDialog closes the
 * dialog that showDialog stored. Both typefaces load lazily through ResultsDialogLambda indices 0
 * and 4 and are shared by every text view. The buttons call indices 1 to 3, which dismiss the
 * dialog before running primaryAction or secondaryAction.
 */
package app.ui

import helpers.ActivityHelper
import compat.CutoutCompat
import utils.DrawUtilsKt
import app.text.utils.StringUtils2
import app.dispatch.UiTask
import app.bot.Avatar
import app.bot.AvatarDrawable
import logging.Logger

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.zalritec.khelwala.core.game.state.GameState
import com.zalritec.khelwala.core.game.state.PlayerColor

/**
 * When spectator is true, no row is marked as the local player and the title never takes the
 * winning form. Whether secondaryAction is null decides between a two-button row and a single
 * button.
 */
class ResultsDialog(
    val activity: Activity,
    val state: GameState,
    val primaryAction: () -> Unit,
    val secondaryAction: (() -> Unit)?,
    val spectator: Boolean,
    val message: String?
) {
    /**
     * Set only after a successful show and cleared by dismissDialog, so it is null before the
     * first show and after each dismissal.
     */
    var dialog: Dialog? = null
    val appContext: Context = ActivityHelper.appContext(activity)
    /**
     * Loaded on the first read of value through index 0. If FontLoader throws or yields null, it
     * falls back to Typeface.DEFAULT.
     */
    val regularTypeface: Lazy<Any> = ActivityHelper.lazy(ResultsDialogLambda(this, 0))
    /**
     * Index 4 reaches the else branch of ResultsDialogLambda, which loads the bold font or falls
     * back to Typeface.DEFAULT_BOLD.
     */
    val boldTypeface: Lazy<Any> = ActivityHelper.lazy(ResultsDialogLambda(this, 4))

    fun getString2(resId: Int, vararg args: Any?): String = appContext.getString(resId, *args)

    fun getBoldTypeface(): Typeface = boldTypeface.value as Typeface

    /**
     * When horizontal is true, the size becomes the width with zero height, giving a gap inside a
     * horizontal row. Otherwise the spacer is full width (-1 is MATCH_PARENT) with that height.
     */
    fun createSpacer(height: Int, horizontal: Boolean): View {
        val spacer = View(activity)
        val lp = if (horizontal) LinearLayout.LayoutParams(height, 0) else LinearLayout.LayoutParams(-1, height)
        spacer.layoutParams = lp
        return spacer
    }

    /**
     * Size is in sp, and the view is full width with wrap-content height (-1, -2).
     */
    fun createTextView(text: String, sizeSp: Float, color: Int, typeface: Typeface): TextView {
        val tv = TextView(activity)
        tv.setText(text)
        tv.setTextColor(color)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        tv.setTypeface(typeface)
        tv.setGravity(17)
        tv.setLayoutParams(LinearLayout.LayoutParams(-1, -2))
        return tv
    }

    /**
     * The minimum height adds the shadow to the 48dp body, so at density 2.0 it is 96 + 10 = 106
     * px. The bottom padding becomes 20 + 10 = 30 px, which keeps the text above the shadow band.
     */
    fun createButton(text: String, variant: GraphicsLayerLambda, density: Float, weight: Float, action: () -> Any): TextView {
        val heightDp = 48.0f
        val shadowDp = 5.0f
        val fontSizeSp = 18.0f
        val shadowPx = (shadowDp * density).toInt()
        val btn = TextView(activity)
        btn.setText(text)
        btn.setTextColor(variant.textColor)
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSp)
        btn.setTypeface(getBoldTypeface())
        btn.setGravity(17)
        btn.setMinHeight(((heightDp * density).toInt() + shadowPx))
        val hp = (16.0f * density).toInt()
        val vp = (10.0f * density).toInt()
        btn.setPadding(hp, vp, hp, vp + shadowPx)
        val radius = Theme.cornerRadius * density
        val fillColor = variant.fillColor
        val fallbackColor = variant.fallbackColor
        val strokeColor = variant.strokeColor
        val strokeWidth = (density * 2.0f).toInt()
        val bgDrawable = DrawableFactory.createButtonDrawable(fillColor, fallbackColor, radius, shadowPx, strokeColor, strokeWidth)
        btn.setBackground(bgDrawable)
        // With a positive weight the width is 0, so buttons in one row split it by weight. With
        // weight 0 the button spans the full width.
        btn.setLayoutParams(if (weight > 0.0f) LinearLayout.LayoutParams(0, -2, weight) else LinearLayout.LayoutParams(-1, -2))
        btn.setClickable(true)
        btn.setFocusable(true)
        // The button disables itself before running the action, so a second tap cannot fire it
        // again while the dialog closes.
        btn.setOnClickListener { btn.isEnabled = false; action() }
        return btn
    }

    /**
     * Builds every view on each call, then shows and animates. It must run on the UI thread
     * because it creates views and a Dialog.
     */
    fun showDialog() {
        // A Dialog cannot be shown on a finishing or destroyed activity, so the method returns
        // without building anything and leaves dialog unchanged.
        if (activity.isFinishing() || activity.isDestroyed()) return
        val newDialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        // The back key and outside touches are both ignored, so the dialog closes only through the
        // buttons or dismissDialog.
        newDialog.setCancelable(false)
        newDialog.setCanceledOnTouchOutside(false)
        val dm = activity.getResources().displayMetrics
        val density = dm.density
        // The card is capped at 320dp, for example 640 px at density 2.0, and is centred with 40dp
        // margins above and below.
        val maxCardWidth = (320.0f * density).toInt()
        val cardCorner = density * 24.0f
        val cardPadH = (20.0f * density).toInt()
        val cardPadTop = (22.0f * density).toInt()
        val cardPadBottom = (26.0f * density).toInt()
        val shadowHeight = (6.0f * density).toInt()
        val rootFrame = FrameLayout(activity)
        rootFrame.setBackgroundColor(GameColors.dialogBackground)
        rootFrame.setLayoutParams(ViewGroup.LayoutParams(-1, -1))
        val scrollView = ScrollView(activity)
        scrollView.setVerticalScrollBarEnabled(false)
        scrollView.setOverScrollMode(2)
        val scrollLp = FrameLayout.LayoutParams(maxCardWidth, -2)
        scrollLp.gravity = 17
        scrollLp.topMargin = (40.0f * density).toInt()
        scrollLp.bottomMargin = (40.0f * density).toInt()
        scrollView.setLayoutParams(scrollLp)
        val card = LinearLayout(activity)
        card.setOrientation(1)
        card.setPadding(cardPadH, cardPadTop, cardPadH, cardPadBottom)
        val cardGradient = DrawableFactory.createButtonDrawable(GameColors.gradientStart, GameColors.gradientEnd, cardCorner, shadowHeight)
        card.setBackground(cardGradient)
        val winner = state.winner
        // This is true only for a non-spectator whose position equals a non-null winner. A
        // spectator, or a game with no winner, always gets the flag icon and the other title.
        val isLocalWinner = if (!spectator) (winner != null && winner == state.localPlayerPosition) else false
        val icon = if (isLocalWinner) "🏆" else "🏁"
        val iconTv = TextView(activity)
        iconTv.setText(icon)
        iconTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48.0f)
        iconTv.setGravity(17)
        iconTv.setLayoutParams(LinearLayout.LayoutParams(-1, -2))
        card.addView(iconTv)
        card.addView(createSpacer(shadowHeight, false))
        val titleText = if (isLocalWinner) getString2(2131689743) else getString2(2131689730)
        card.addView(createTextView(titleText, 26.0f, GameColors.primaryText, getBoldTypeface()))
        card.addView(createSpacer((16.0f * density).toInt(), false))
        // rank follows the order returned by playersOf, starting at 1 for the first player.
        var rank = 0
        for (player in DrawUtilsKt.playersOf(state)) {
            rank++
            val isWinnerRow = rank == 1
            val isYou = !spectator && player.position == state.localPlayerPosition
            val rowColor = player.color.hexValue.toInt()
            val hPad = (10.0f * density).toInt()
            val vPad = (8.0f * density).toInt()
            val innerPad = (12.0f * density).toInt()
            val avatarSize = 40
            val innerBorderDp = 2
            val ringBorderWidth = (density * 2.0f).toInt()
            val row = LinearLayout(activity)
            row.setOrientation(0)
            row.setGravity(16)
            row.setPadding(hPad, vPad, innerPad, vPad)
            val rowFillColor = if (isWinnerRow) GameColors.selectedRow else GameColors.row
            val rowRadius = Theme.cornerRadius * density
            val rowStrokeColor: Int? = if (isWinnerRow) GameColors.highlightBorder else null
            val rowStrokeWidth = (density * 2.0f).toInt()
            val rowDrawable = GradientDrawable()
            rowDrawable.setCornerRadius(rowRadius)
            rowDrawable.setColor(rowFillColor)
            // Only the winner row gets a stroke, because rowStrokeColor is null for the other
            // rows.
            if (rowStrokeColor != null && rowStrokeWidth > 0) rowDrawable.setStroke(rowStrokeWidth, rowStrokeColor)
            row.setBackground(rowDrawable)
            row.setLayoutParams(LinearLayout.LayoutParams(-1, -2))
            // Ranks 1 to 3 show medal emoji at 20sp, and later ranks show text such as "#4" at
            // 15sp.
            val rankText = when (rank) {
                1 -> "🥇"
                2 -> "🥈"
                3 -> "🥉"
                else -> "#$rank"
            }
            val rankTv = TextView(activity)
            rankTv.setText(rankText)
            rankTv.setTextColor(GameColors.secondaryText)
            rankTv.setTypeface(getBoldTypeface())
            rankTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (rank <= 3) 20.0f else 15.0f)
            rankTv.setGravity(17)
            rankTv.setLayoutParams(LinearLayout.LayoutParams((30.0f * density).toInt(), -2))
            row.addView(rankTv)
            row.addView(createSpacer(vPad, true))
            val avatarImage = player.avatar
            val playerUsername = player.name
            val isBot = player.isAI
            val botPosition = player.position
            // At density 2.0 the 40dp avatar is 80 px square, with 4 px padding inside the ring.
            val outerPadPx = (innerBorderDp * density).toInt()
            val initialColor = rowColor
            val avatarSizePx = (avatarSize * density).toInt()
            val avatarContainer = FrameLayout(activity)
            val avatarLp = LinearLayout.LayoutParams(avatarSizePx, avatarSizePx)
            avatarLp.setMarginEnd(hPad)
            avatarContainer.setLayoutParams(avatarLp)
            avatarContainer.setPadding(outerPadPx, outerPadPx, outerPadPx, outerPadPx)
            val ringDrawable = GradientDrawable()
            ringDrawable.setShape(1)
            ringDrawable.setColor(0x00000000)
            // A transparent circle stroked in the player's colour forms the ring around the
            // avatar.
            ringDrawable.setStroke(ringBorderWidth, initialColor)
            avatarContainer.setBackground(ringDrawable)
            val initialTextView = TextView(activity)
            initialTextView.setLayoutParams(FrameLayout.LayoutParams(-1, -1))
            initialTextView.setGravity(17)
            // Bots show no initials and use a larger text size, because their AvatarDrawable
            // background carries the picture.
            val displayInitial = if (isBot) "" else Avatar.initials(playerUsername)
            initialTextView.setText(displayInitial)
            // The highlight text colour is used only on the yellow player colour. Every other
            // colour uses -1, which as an ARGB int is opaque white.
            val textColor = if (initialColor == PlayerColor.YELLOW.hexValue.toInt()) GameColors.highlightText else -1
            initialTextView.setTextColor(textColor)
            val textSize = if (isBot) 20.0f else 16.0f
            initialTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            initialTextView.setTypeface(getBoldTypeface())
            if (isBot) {
                // The bot picture is seeded from both the position and the avatar value.
                val botDrawable = AvatarDrawable(Avatar.avatarSeed(botPosition, avatarImage))
                initialTextView.setBackground(botDrawable)
            } else {
                val circleDrawable = GradientDrawable()
                circleDrawable.setShape(1)
                circleDrawable.setColor(initialColor)
                initialTextView.setBackground(circleDrawable)
            }
            avatarContainer.addView(initialTextView)
            // When imageUrl returns null, only the initials or bot drawable is shown.
            val avatarUrl = Avatar.imageUrl(avatarImage, "https://api.example")
            if (avatarUrl != null) {
                val imageView = ImageView(activity)
                imageView.setLayoutParams(FrameLayout.LayoutParams(-1, -1))
                // The ImageView is added after the text view, so the FrameLayout draws it on top
                // of the initials.
                avatarContainer.addView(imageView)
                // One background daemon thread starts per player with an image URL. It receives
                // this dialog and the ImageView.
                val avatarThread = Thread(UiTask(avatarUrl, this, imageView), "results-avatar")
                avatarThread.setDaemon(true)
                avatarThread.start()
            }
            row.addView(avatarContainer)
            val nameTv = TextView(activity)
            // Only the local player's row, and only when not spectating, adds a localized suffix
            // in parentheses to the name.
            nameTv.setText(if (isYou) "${playerUsername} (${getString2(2131690339)})" else playerUsername)
            nameTv.setTextColor(GameColors.primaryText)
            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
            val nameTypeface = if (isWinnerRow) getBoldTypeface() else regularTypeface.value as Typeface
            nameTv.setTypeface(nameTypeface)
            nameTv.setMaxLines(1)
            nameTv.setEllipsize(TextUtils.TruncateAt.END)
            // The name takes the leftover width at weight 1 and is ellipsized to one line, which
            // keeps the winner badge at the row's end.
            nameTv.setLayoutParams(LinearLayout.LayoutParams(0, -2, 1.0f))
            row.addView(nameTv)
            if (isWinnerRow) {
                val winnerTv = TextView(activity)
                winnerTv.setText(getString2(2131689742))
                winnerTv.setTextColor(GameColors.highlightText)
                winnerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
                winnerTv.setTypeface(getBoldTypeface())
                winnerTv.setPadding(hPad, outerPadPx, hPad, outerPadPx)
                val badgeBg = GradientDrawable()
                // A corner radius far above the badge height rounds it into a pill.
                badgeBg.setCornerRadius(999.0f)
                badgeBg.setColor(GameColors.highlightBorder)
                winnerTv.setBackground(badgeBg)
                row.addView(winnerTv)
            }
            card.addView(row)
            card.addView(createSpacer(vPad, false))
        }
        var effectiveMessage = message
        if (effectiveMessage != null) {
            // A message that is null or blank, such as "   ", adds no text view.
            if (StringUtils2.isBlankString(effectiveMessage)) effectiveMessage = null
            if (effectiveMessage != null) {
                card.addView(createTextView(effectiveMessage, 14.0f, GameColors.secondaryText, regularTypeface.value as Typeface))
            }
        }
        val buttonGap = (12.0f * density).toInt()
        card.addView(createSpacer(buttonGap, false))
        // When secondaryAction is present, two equal-weight buttons sit side by side. Leave uses
        // index 1, which runs primaryAction, and the other uses index 2, which runs
        // secondaryAction.
        if (this.secondaryAction != null) {
            val buttonRow = LinearLayout(activity)
            buttonRow.setOrientation(0)
            buttonRow.setLayoutParams(LinearLayout.LayoutParams(-1, -2))
            val leaveBtn = createButton(getString2(2131689732), GraphicsLayerLambda.WHITE, density, 1.0f, ResultsDialogLambda(this, 1))
            buttonRow.addView(leaveBtn)
            buttonRow.addView(createSpacer(buttonGap, true))
            val rematchBtn = createButton(getString2(2131690068), GraphicsLayerLambda.PRIMARY, density, 1.0f, ResultsDialogLambda(this, 2))
            buttonRow.addView(rematchBtn)
            card.addView(buttonRow)
        } else {
            // Index 3 also dismisses the dialog and runs primaryAction, here on a single
            // full-width button.
            val menuBtn = createButton(getString2(2131689741), GraphicsLayerLambda.PURPLE, density, 0.0f, ResultsDialogLambda(this, 3))
            card.addView(menuBtn)
        }
        scrollView.addView(card)
        rootFrame.addView(scrollView)
        // The tag lets the card container be found again after the content is set and shown.
        scrollView.setTag("card_container")
        newDialog.setContentView(rootFrame)
        val window = newDialog.getWindow()
        if (window != null) {
            // The window is stretched to full screen so the dimmed root frame covers everything.
            window.setLayout(-1, -1)
            // The cutout adjustment applies only on API 28 and later.
            if (Build.VERSION.SDK_INT >= 28) CutoutCompat.applyCutoutMode(window.getAttributes())
            window.addFlags(512)
        }
        // The dialog is shown before the animation starts, so the animated view is already
        // attached.
        newDialog.show()
        // The lookup returns the ScrollView wrapping the card, so the whole card animates.
        val cardView = rootFrame.findViewWithTag<View>("card_container")
        if (cardView != null) {
            cardView.setAlpha(0.0f)
            cardView.setScaleX(0.85f)
            cardView.setScaleY(0.85f)
            val alphaAnim = ObjectAnimator.ofFloat(cardView, "alpha", 0.0f, 1.0f)
            val scaleXAnim = ObjectAnimator.ofFloat(cardView, "scaleX", 0.85f, 1.0f)
            val scaleYAnim = ObjectAnimator.ofFloat(cardView, "scaleY", 0.85f, 1.0f)
            val animSet = AnimatorSet()
            animSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim)
            animSet.setDuration(400L)
            // The overshoot lets the scale pass slightly beyond 1.0 before settling, over 400 ms.
            animSet.setInterpolator(OvershootInterpolator(1.2f))
            animSet.start()
        }
        // The dialog is stored only after show, so dismissDialog acts only on a dialog that was
        // actually shown.
        dialog = newDialog
        Logger.debug("NativeResultsDialog shown")
    }

    /**
     * Clearing the field makes repeated calls no-ops. ResultsDialogLambda calls this before every
     * button action.
     */
    fun dismissDialog() {
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
    }

}
