/*
 * A circular pressable icon button. Its face is gold when [active] and the card brush otherwise,
 * over the edge-coloured shadow, with an ink-tinted icon in the middle.
 */
package games.voice

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import app.ui.game.Pressable3D
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.HubBrushes

/** A round icon button of a game's top bar; [active] (say, the mic on) lights it gold. */
@Composable
fun RoundButton(icon: ImageVector, contentDescription: String?, onClick: () -> Unit, active: Boolean = false) {
    // The size adds Dimens.roundDepth to the button, the same amount passed as offset.
    Pressable3D(
        onClick = onClick,
        modifier = Modifier.size(Dimens.roundButton + Dimens.roundDepth),
        face = if (active) HubBrushes.gold else HubBrushes.card,
        shadow = AppColors.edge,
        shape = CircleShape,
        offset = Dimens.roundDepth,
        label = contentDescription,
    ) {
        // The icon takes half the button's diameter and repeats the pressable's label as its
        // description.
        Icon(icon, contentDescription, modifier = Modifier.size(Dimens.roundButton * 0.5f), tint = AppColors.ink)
    }
}
