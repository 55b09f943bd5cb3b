/*
 * Draws the given text as a small label with 2 sp letter spacing, tinted with secondaryColor.
 */
package matchsearch

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
fun StyledTextComposable(
    text           : String,
    color          : Color,
    secondaryColor : Color
) {
    Text(
        text          = text,
        style         = AppTextStyles.LABEL_XS,
        color         = secondaryColor,
        letterSpacing = 2.sp
    )
}
