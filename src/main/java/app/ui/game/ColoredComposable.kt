/*
 * Stores the arguments of one of three composables and replays that call when invoked. The first
 * public constructor always picks variant 0. The second takes the variant from its caller, so
 * subject must have the type that the chosen branch casts to: a Modifier for 0, a State for 1, and
 * a String otherwise.
 */
package app.ui.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.ui.labels.TextLabel
import app.ui.labels.ValueLabel

class ColoredComposable private constructor(
    private val variant: Int,
    private val color: Long,
    private val subject: Any,
    private val changed: Int,
) {
    constructor(
        color: Long,
        modifier: Modifier,
        changed: Int,
    ) : this(0, color, modifier, changed)

    constructor(
        subject: Any,
        color: Long,
        changed: Int,
        variant: Int,
    ) : this(variant, color, subject, changed)

    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> KwBotFace(
                color,
                subject as Modifier,
                updateChangedFlags(changed or 1),
            )

            1 -> ValueLabel(
                subject as State<*>,
                color,
                updateChangedFlags(changed or 1),
            )

            else -> TextLabel(
                subject as String,
                color,
                updateChangedFlags(changed or 1),
            )
        }
    }
}
