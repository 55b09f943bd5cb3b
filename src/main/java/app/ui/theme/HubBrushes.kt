/*
 * Builds the shared gradient brushes once, when the object is first used, mostly from AppColors
 * entries plus a few literal ARGB colors. Each vertical gradient runs from the first listed color
 * at the top to the second at the bottom.
 */
package app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** Vertical gradients for the 3D button faces, cards, keys and the hero. */
object HubBrushes {
    val play = Brush.verticalGradient(listOf(Color(0xFFFFD866), AppColors.gold))
    /**
     * Aliases such as this one must stay below their target: an object's vals initialize in
     * declaration order, and a reference to a later one would read it before it is set.
     */
    val primaryButton = play
    val gold = Brush.verticalGradient(listOf(Color(0xFFFFE08A), Color(0xFFFFB000)))
    val green = Brush.verticalGradient(listOf(Color(0xFF4FD67B), AppColors.green))
    val red = Brush.verticalGradient(listOf(Color(0xFFF26B6F), AppColors.danger))
    val dark = Brush.verticalGradient(listOf(Color(0xFF35315A), AppColors.ink))
    val card = Brush.verticalGradient(listOf(AppColors.surface, AppColors.surfaceAlt))
    val cardBrush = card
    val tileFace = Brush.verticalGradient(listOf(AppColors.surface, AppColors.surfaceVariant))
    val idleBrush = Brush.verticalGradient(listOf(AppColors.idleStart, AppColors.idleEnd))
    val selectedBrush = Brush.verticalGradient(listOf(AppColors.accentAlt, AppColors.accent))
    val keyBrush = Brush.verticalGradient(listOf(AppColors.keyColor, AppColors.surfaceVariant))
    val keyActionBrush = Brush.verticalGradient(listOf(AppColors.accentAlt, AppColors.keyActionColor))
    val glow = Brush.radialGradient(listOf(AppColors.glow, AppColors.glowFade))
    val hero = Brush.verticalGradient(listOf(AppColors.accent, AppColors.accentDark))
    val background = Brush.verticalGradient(listOf(AppColors.background, AppColors.shade))
}
