/*
 * Defines spacing as Dp values: a base scale, then names for gaps and paddings that point at scale
 * steps. Because most names refer to a step rather than repeating its literal, changing a step
 * such as sm moves every name built on it, including small, tight, gapSmall and rowGap.
 */
package app.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Spacing on a 4.dp grid: the scale from [none] to [huge], and the named gaps
 * and paddings the screens use, each one a step of the scale.
 */
object Spacing {
    // ── Scale ───────────────────────────────────────────────────────────────
    val none = 0.dp
    val hairline = 1.dp
    val xxs = 2.dp
    val xs = 4.dp
    /**
     * Aliases must come after what they name, since the object initializes its vals top to bottom
     * and an earlier reference would read the step before it is set.
     */
    val xsmall = xs
    val xSmall = xs
    val extraSmall = xs
    val tiny = xs
    val sm = 8.dp
    val small = sm
    val tight = sm
    val ms = 10.dp
    val md = 12.dp
    val md2 = 14.dp
    val medium = md
    val lg = 16.dp
    val large = lg
    val xl = 20.dp
    val xlarge = xl
    val xLarge = xl
    /**
     * extraLarge is its own 24.dp literal, not a reference to xxl, so editing xxl leaves it
     * unchanged.
     */
    val extraLarge = 24.dp
    val xxl = 24.dp
    val xxxl = 32.dp
    val huge = 48.dp

    // ── Gaps between items ──────────────────────────────────────────────────
    val gapSmall = sm
    val smallGap = sm
    val smallSpacing = sm
    val gap = md
    val mediumGap = md
    val itemGap = md
    val itemSpacing = md
    val rowGap = sm
    val rowSpacing = sm
    /**
     * Dp addition gives 4.dp + 2.dp = 6.dp; chipPaddingV below is built the same way.
     */
    val chipGap = xs + xxs
    val iconGap = sm
    val textGap = xs
    val titleGap = sm
    val subtitleGap = xs
    val headerGap = md
    val heroGap = lg
    val seatGap = md
    val buttonGap = md
    val trailingGap = sm
    val logoTitleGap = lg
    val gapLarge = xl
    val wideGap = xxl
    val sectionGap = xxl
    val section = xxl
    val bottomGap = xxxl
    val dotEnd = xs

    // ── Paddings ────────────────────────────────────────────────────────────
    val padding = lg
    val inset = lg
    val content = lg
    val contentPadding = lg
    val cardPadding = lg
    val screenPadding = xl
    val screenEdge = xl
    val screenHorizontal = xl
    val gutter = lg
    val horizontal = lg
    val vertical = md
    val verticalPad = md
    val pillHorizontal = md
    val chipPaddingV = xs + xxs
    val bubbleHorizontal = md
    val bubbleStart = sm
    val avatarPadding = xxs
    val actionRow = md
    val sheetHorizontal = xl
    val sheetVertical = lg
    val snackbarHorizontal = lg
    val snackbarVertical = md
    val sectionPadding = lg
    val sectionTop = xxl
    val sectionTopPadding = xxl
    val top = lg
    val rowTop = sm
    val textTop = xs
    val titleSpacing = sm
    val subtitleTop = xs
    val bottom = lg
    val bottomInset = xxl
    val bottomSpacing = xxl
    val listBottom = 96.dp
    val dividerHeight = hairline
}
