package app.ui

import androidx.compose.ui.graphics.toArgb
import app.theme.ThemeColors
import app.theme.ThemeTextColors

/**
 * Maps the Compose theme colors onto the int ARGB values the views and popups use.
 *
 * These snapshot the palette once at class-init.
 */
object GameColors {
    // ── primary / accents ──────────────────────────────────────────────
    val accent: Int = ThemeColors.accent.toArgb()
    val accentAlt: Int = ThemeColors.accentAlt.toArgb()
    val accentDark: Int = ThemeColors.accentDark.toArgb()
    val primaryLight: Int = ThemeColors.primaryLight.toArgb()

    // ── surfaces ───────────────────────────────────────────────────────
    val surface: Int = ThemeColors.surface.toArgb()
    /**
     * These are the surface color at 18% and 10% alpha.
     */
    val surfaceDim: Int = ThemeColors.surface.copy(alpha = 0.18f).toArgb()
    val surfaceAlt: Int = ThemeColors.surface.copy(alpha = 0.10f).toArgb()
    val cardBackground: Int = ThemeColors.cardBackground.toArgb()
    val cardBackgroundAlt: Int = ThemeColors.cardBackgroundAlt.toArgb()
    val dividerColor: Int = ThemeColors.divider.toArgb()
    val tileLight: Int = ThemeColors.tileLight.toArgb()
    val overlay: Int = ThemeColors.overlay.toArgb()
    val dimmedLayer: Int = ThemeColors.dimmedLayer.toArgb()

    // ── frames / panels ────────────────────────────────────────────────
    val panelBackground: Int = ThemeColors.panelBackground.toArgb()
    val panelBorder: Int = ThemeColors.panelBorder.toArgb()
    val shadow: Int = ThemeColors.shadow.toArgb()
    val highlight: Int = ThemeColors.highlight.toArgb()
    /**
     * The highlight color at 72% alpha.
     */
    val highlightDim: Int = ThemeColors.highlight.copy(alpha = 0.72f).toArgb()

    // ── text ───────────────────────────────────────────────────────────
    val textPrimary: Int = ThemeTextColors.primary.toArgb()
    val textSecondary: Int = ThemeTextColors.secondary.toArgb()
    val textTertiary: Int = ThemeTextColors.tertiary.toArgb()
    val textHint: Int = ThemeTextColors.hint.toArgb()
    /**
     * Derived from cardBackgroundAlt at 55% alpha, not from a theme text color.
     */
    val textDim: Int = ThemeColors.cardBackgroundAlt.copy(alpha = 0.55f).toArgb()

    // ── effects / state ────────────────────────────────────────────────
    val marker: Int = ThemeColors.marker.toArgb()
    /**
     * The backdrop color at 90% alpha.
     */
    val backdropSoft: Int = ThemeColors.backdrop.copy(alpha = 0.9f).toArgb()
    val glow: Int = ThemeColors.glow.toArgb()
    val glowAlt: Int = ThemeColors.glowAlt.toArgb()
    val lastMove: Int = ThemeColors.lastMove.toArgb()
}
