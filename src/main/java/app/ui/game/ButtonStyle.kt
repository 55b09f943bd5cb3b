package app.ui.game

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Colour sets of [ChunkyButton]. Play, Pay, Success, Alert and Dark are the game
 * hub's; Primary is the play face, Danger the alert face, Secondary a white face
 * on a grey slab and Ghost a flat outlined face, as the screens name them.
 */
enum class ButtonStyle { Play, Pay, Success, Alert, Dark, Primary, Secondary, Ghost, Danger }

/** The colours of a chunky chip: neutral, selected, spent, not eligible, or on a dark hero. */
enum class DiceVisualState { Neutral, Selected, Spent, Ineligible, OnDark }

/** What [ChunkyButton] paints for a [ButtonStyle]: face, slab, label and an optional rim. */
data class ButtonPalette(val face: Brush, val shadow: Color, val text: Color, val rim: Color?)
