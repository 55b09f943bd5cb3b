/*
 * Holds every argument of one RequestActionRow call and, when invoked with a composer, calls
 * RequestActionRow again with them. The changed argument of invoke is not read, so both flag words
 * come only from the stored fields.
 */
package app.ui.game

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

internal class ActionRowContent(
    private val primaryLabel: String?,
    private val primaryDescription: String?,
    private val secondaryLabel: String,
    private val secondaryDescription: String,
    private val primaryIconDescription: String?,
    private val secondaryIconDescription: String?,
    private val primaryAction: Action?,
    private val secondaryAction: Action,
    private val modifier: Modifier,
    private val secondaryEnabled: Boolean,
    private val primaryIcon: ImageVector,
    private val spacing: Dp,
    private val changedFlags: Int,
    private val changedFlags1: Int,
    private val defaultFlags: Int,
): Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changed: Int) {
        // OR 1 sets the lowest bit of the first flag word, so 6 becomes 7, and the result is then
        // passed through updateChangedFlags before the call.
        val forcedChanged = changedFlags or 1
        // The second flag word goes through updateChangedFlags without the forced bit, and
        // defaultFlags is passed on unchanged.
        val changedHigh = changedFlags1

        RequestActionRow(
            primaryLabel,
            primaryDescription,
            secondaryLabel,
            secondaryDescription,
            primaryIconDescription,
            secondaryIconDescription,
            primaryAction,
            secondaryAction,
            modifier,
            secondaryEnabled,
            primaryIcon,
            spacing,
            composer,
            updateChangedFlags(forcedChanged),
            updateChangedFlags(changedHigh),
            defaultFlags,
        )
    }
}
