/*
 * Holds fixed component sizes as Dp values for Compose layouts, plus a few Float pixel sizes for
 * the libGDX overlays. Every Dp here is its own literal rather than a reference to another entry,
 * so entries of equal value, such as the four 1.dp lines, change independently of one another.
 * Being an object, it is initialized on first access and its values never change afterwards.
 */
package app.ui.theme

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Component sizes: borders, depths of the 3D buttons and cards, icons, avatars
 * and controls. The UPPER_CASE floats are pixel sizes for the libGDX overlays.
 */
object Dimens {
    // ── Lines ───────────────────────────────────────────────────────────────
    val hairline = 1.dp
    val thin = 1.dp
    val borderThin = 1.dp
    val dividerWidth = 1.dp
    val border = 2.dp
    val borderWidth = 2.dp
    val avatarBorderWidth = 2.dp
    val avatarBorderGap = 2.dp
    val borderThick = 3.dp
    val ring = 3.dp

    // ── Depths (3D slabs, shadows) ──────────────────────────────────────────
    val pressDepth = 4.dp
    val roundDepth = 3.dp
    val cardDepth = 4.dp
    val tileDepth = 3.dp
    /**
     * Each depth is a plain Dp and none is derived from another, so changing cardDepth leaves
     * tileDepth and pressDepth as they are.
     */
    val lipIdle = 4.dp
    val lipSelected = 2.dp
    val shadowOffset = 4.dp
    val elevation = 2.dp
    val keyElevation = 3.dp

    // ── Controls ────────────────────────────────────────────────────────────
    val chunkyHeight = 52.dp
    val buttonHeight = 52.dp
    val buttonHeightSmall = 40.dp
    val smallButton = 36.dp
    val compactButton = 36.dp
    val buttonPadding = 16.dp
    /**
     * This is sp rather than dp, so the size also follows the user's font scale setting.
     */
    val smallButtonFontSize = 14.sp
    val roundButton = 44.dp
    /**
     * A dp value turns into pixels by screen density: at a density of 3, 48.dp is 144 px.
     */
    val touchTarget = 48.dp
    val actionButtonSize = 40.dp
    val closeButtonSize = 36.dp
    val closeIconPadding = 8.dp
    val chipHeight = 32.dp
    val pillHeight = 32.dp
    val tile = 56.dp
    val statHeight = 64.dp
    val modeCardHeight = 120.dp
    val navBarHeight = 64.dp
    val noticeTopOffset = 72.dp
    val spinner = 32.dp
    val spinnerLarge = 48.dp
    val progressIndicatorSize = 24.dp

    // ── Icons ───────────────────────────────────────────────────────────────
    val iconSmall = 16.dp
    val icon = 24.dp
    val iconSize = 24.dp
    val tabIconSize = 26.dp
    /** The selected bottom tab's animated icon (bigger than [tabIconSize]). */
    val selectedTabIconSize = 30.dp
    val iconLarge = 32.dp
    val iconBox = 40.dp
    val iconContainer = 40.dp
    val dieIcon = 24.dp
    val markSize = 28.dp
    val starSize = 20.dp
    val badgeSize = 20.dp
    val capturedPiece = 18.dp
    val gameIcon = 40.dp
    val gameIconSize = 40.dp
    val diceIconSize = 48.dp
    val coolIconSize = 48.dp
    val stateIconSize = 64.dp
    val emojiIcon = 64.dp
    val resultIcon = 96.dp
    val heroIcon = 96.dp
    val heroIconSize = 96.dp
    val emptyStateIconSize = 120.dp
    val offlineIconSize = 120.dp
    val diceSize = 56.dp
    val logoSize = 96.dp

    // ── Avatars ─────────────────────────────────────────────────────────────
    val avatarSmall = 32.dp
    val navAvatarSize = 28.dp
    val avatar = 40.dp
    val avatarSize = 40.dp
    val requestAvatarSize = 44.dp
    val avatarLarge = 64.dp

    // ── libGDX overlay sizes (px) ───────────────────────────────────────────
    const val STROKE_WIDTH = 3f
    const val CORNER_RADIUS = 16f
    const val PADDING_SMALL = 8f
    const val PADDING_MEDIUM = 16f
    const val PADDING_LARGE = 24f
}
