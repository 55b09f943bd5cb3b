/*
 * Reads the AppColors theme colours once, when each object is first used, and stores each one as a
 * Long. The libGDX side reads these Longs instead of Compose colours. Some tokens share a source
 * colour, so changing that AppColors entry changes all of them.
 */
package app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The theme colours as packed Compose colour longs ([Color.value]), for the
 * libGDX overlay colour classes (Palette and the *Colors classes), which turn
 * them into libGDX colours.
 */
object ColorTokens {
    @JvmField val DEFAULT: Long = AppColors.white.packed()
    @JvmField val FALLBACK: Long = AppColors.grey.packed()
    @JvmField val PRIMARY: Long = AppColors.gold.packed()
    @JvmField val PRIMARY_BG: Long = AppColors.background.packed()
    @JvmField val SECONDARY_BG: Long = AppColors.surfaceVariant.packed()
    @JvmField val SURFACE: Long = AppColors.surface.packed()
    @JvmField val PANEL: Long = AppColors.panel.packed()
    @JvmField val BORDER: Long = AppColors.border.packed()
    @JvmField val DIVIDER: Long = AppColors.divider.packed()
    @JvmField val OVERLAY: Long = AppColors.overlay.packed()
    @JvmField val SHADOW: Long = AppColors.shadow.packed()
    @JvmField val HIGHLIGHT: Long = AppColors.highlight.packed()
    @JvmField val ACCENT: Long = AppColors.accent.packed()
    @JvmField val ACCENT_ALT: Long = AppColors.accentAlt.packed()
    @JvmField val ICON: Long = AppColors.icon.packed()
    @JvmField val LABEL: Long = AppColors.labelText.packed()
    @JvmField val TITLE: Long = AppColors.titleText.packed()
    @JvmField val SUBTITLE: Long = AppColors.subtitleText.packed()
    @JvmField val BODY: Long = AppColors.bodyText.packed()
    @JvmField val CAPTION: Long = AppColors.textMuted.packed()
    @JvmField val LINK: Long = AppColors.link.packed()
    @JvmField val FOOTER: Long = AppColors.glowAlt.packed()
    @JvmField val ERROR: Long = AppColors.error.packed()
    @JvmField val SUCCESS: Long = AppColors.success.packed()
    @JvmField val WARNING: Long = AppColors.warning.packed()
    @JvmField val SECONDARY_STATUS: Long = AppColors.infoFg.packed()
    @JvmField val GLOW: Long = AppColors.glow.packed()
    @JvmField val TOKEN_GLOW: Long = AppColors.spot.packed()
    /**
     * Same source as ACCENT; FOCUS likewise shares ACCENT_ALT's.
     */
    @JvmField val SELECTED: Long = AppColors.accent.packed()
    @JvmField val SELECTED_BG: Long = AppColors.selectedSurface.packed()
    @JvmField val FOCUS: Long = AppColors.accentAlt.packed()
    /**
     * Alpha is set to 0.5 before packing, so the packed value carries the transparency with it.
     */
    @JvmField val LEGAL_MOVE: Long = AppColors.success.copy(alpha = 0.5f).packed()
    @JvmField val LAST_MOVE: Long = AppColors.lastMove.packed()
    @JvmField val DISABLED: Long = AppColors.textDisabled.packed()
}

/** The four player piece colours and the neutral piece colours, as packed colour longs. */
object PieceColorTokens {
    /**
     * Mapped by seat order: player1 through player4 become RED, GREEN, YELLOW and BLUE.
     */
    @JvmField val RED: Long = AppColors.player1.packed()
    @JvmField val GREEN: Long = AppColors.player2.packed()
    @JvmField val YELLOW: Long = AppColors.player3.packed()
    @JvmField val BLUE: Long = AppColors.player4.packed()
    @JvmField val NEUTRAL: Long = AppColors.grey.packed()
    @JvmField val NEUTRAL_DARK: Long = AppColors.ink.packed()
}

/** Font sizes (px) for the libGDX overlays. */
object TypeScale {
    /**
     * Compile-time constants, inlined at each use.
     */
    const val SMALL = 14f
    const val MEDIUM = 18f
    const val LARGE = 24f
}

/**
 * Compose's Color.value is a ULong. For sRGB colours it holds the ARGB int in its high 32 bits.
 * toLong keeps those bits unchanged, so opaque colours come out negative: white is 0xFFFFFFFF
 * shifted left 32.
 */
private fun Color.packed(): Long = value.toLong()
