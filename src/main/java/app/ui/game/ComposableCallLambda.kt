/*
 * Holds the arguments of one KwLottie call and replays that call each time Compose invokes this
 * object with a Composer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.game

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class ComposableCallLambda(
    private val state: EmojiAsset,
    private val modifier: Modifier,
    private val enabled: Boolean,
    private val expanded: Boolean,
    private val value: Any?,
    private val elevation: Float,
    private val label: String,
    private val changedFlags: Int,
    private val extraFlags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The incoming changed value is ignored: the stored changedFlags get bit 0 set before
        // updateChangedFlags (6 becomes 7), while extraFlags pass through as stored.
        KwLottie(
            state,
            modifier,
            enabled,
            expanded,
            value,
            elevation,
            label,
            composer,
            updateChangedFlags(changedFlags or 1),
            extraFlags,
        )
    }
}
