/*
 * Converts the theme's Compose colors into packed ARGB ints for Android views and popups. Most
 * entries convert a theme color as is. A few first replace its alpha, giving translucent variants
 * of the same hue. The last group gives earlier values second names, so an alias always equals its
 * source.
 */
package app.ui

import androidx.compose.ui.graphics.toArgb
import app.ui.theme.AppColors

/**
 * Maps the Compose theme colors onto the int ARGB values the views and popups use.
 *
 * These snapshot the palette once at class-init.
 */
object GameColors {
    // ── primary / accents ──────────────────────────────────────────────
    val accent: Int = AppColors.accent.toArgb()
    val accentAlt: Int = AppColors.accentAlt.toArgb()
    val accentDark: Int = AppColors.accentDark.toArgb()
    val primaryLight: Int = AppColors.primaryLight.toArgb()

    // ── surfaces ───────────────────────────────────────────────────────
    val surface: Int = AppColors.surface.toArgb()
    /**
     * Color.copy replaces the alpha rather than scaling it, so these two share surface's RGB at a
     * fixed 18% and 10% opacity, whatever alpha surface has.
     */
    val surfaceDim: Int = AppColors.surface.copy(alpha = 0.18f).toArgb()
    val surfaceAlt: Int = AppColors.surface.copy(alpha = 0.10f).toArgb()
    val cardBackground: Int = AppColors.cardBackground.toArgb()
    val cardBackgroundAlt: Int = AppColors.cardBackgroundAlt.toArgb()
    val dividerColor: Int = AppColors.divider.toArgb()
    val tileLight: Int = AppColors.tileLight.toArgb()
    val overlay: Int = AppColors.overlay.toArgb()
    val dimmedLayer: Int = AppColors.dimmedLayer.toArgb()

    // ── frames / panels ────────────────────────────────────────────────
    val panelBackground: Int = AppColors.panelBackground.toArgb()
    val panelBorder: Int = AppColors.panelBorder.toArgb()
    val shadow: Int = AppColors.shadow.toArgb()
    val highlight: Int = AppColors.highlight.toArgb()
    /**
     * Same hue as highlight, with its alpha set to 0.72.
     */
    val highlightDim: Int = AppColors.highlight.copy(alpha = 0.72f).toArgb()

    // ── text ───────────────────────────────────────────────────────────
    val textPrimary: Int = AppColors.textPrimary.toArgb()
    val textSecondary: Int = AppColors.textSecondary.toArgb()
    val textTertiary: Int = AppColors.textTertiary.toArgb()
    val textHint: Int = AppColors.textHint.toArgb()
    /**
     * Built from cardBackgroundAlt rather than a text color, at alpha 0.55.
     */
    val textDim: Int = AppColors.cardBackgroundAlt.copy(alpha = 0.55f).toArgb()

    // ── effects / state ────────────────────────────────────────────────
    val marker: Int = AppColors.marker.toArgb()
    /**
     * Same hue as backdrop, with its alpha set to 0.9.
     */
    val backdropSoft: Int = AppColors.backdrop.copy(alpha = 0.9f).toArgb()
    val glow: Int = AppColors.glow.toArgb()
    val glowAlt: Int = AppColors.glowAlt.toArgb()
    val lastMove: Int = AppColors.lastMove.toArgb()

    // The Android views' colours (results dialog, walkthrough, sunburst) under their names.
    val dialogBackground: Int = panelBackground
    /**
     * These read properties declared above. Object properties initialize in declaration order, so
     * a source moved below its alias would be read as 0 at init.
     */
    val gradientTop: Int = accent
    val gradientMid: Int = accentAlt
    val gradientBottom: Int = accentDark
    /**
     * The start/end pair reuses gradientTop and gradientBottom's colors and skips accentAlt.
     */
    val gradientStart: Int = accent
    val gradientEnd: Int = accentDark
    val highlightBorder: Int = panelBorder
    val highlightText: Int = highlight
    val primaryText: Int = textPrimary
    val secondaryText: Int = textSecondary
    val rayStart: Int = glow
    val rayEnd: Int = glowAlt
    val row: Int = cardBackground
    val selectedRow: Int = cardBackgroundAlt
    val sunburstCenter: Int = highlight
}
