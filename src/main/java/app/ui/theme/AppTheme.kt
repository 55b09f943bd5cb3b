package app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The colour behind every screen's Scaffold. */
val ScaffoldBackground: Color = AppColors.background

/**
 * Wraps the app in MaterialTheme with the app's colours, so Material components
 * (text fields, sheets, progress) match the [AppColors] tokens. [darkTheme] picks
 * the dark scheme for the Material parts; the app's own tokens stay the same.
 * [dynamicColor] is kept for the caller's signature: the app's colours are fixed.
 */
@Composable
fun AppTheme(
    darkTheme: Boolean = false,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    val base = if (darkTheme) darkColorScheme() else lightColorScheme()
    val colors = base.copy(
        primary = AppColors.primary,
        onPrimary = AppColors.onPrimary,
        secondary = AppColors.gold,
        onSecondary = AppColors.ink,
        background = AppColors.background,
        onBackground = AppColors.textPrimary,
        surface = AppColors.surface,
        onSurface = AppColors.onSurface,
        surfaceVariant = AppColors.surfaceVariant,
        onSurfaceVariant = AppColors.onSurfaceVariant,
        error = AppColors.error,
        outline = AppColors.outline,
    )
    MaterialTheme(colorScheme = colors, content = content)
}
