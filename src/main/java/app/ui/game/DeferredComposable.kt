/*
 * Replays one of three composable calls from stored arguments, selected by kind: 0 renders KwCard,
 * 1 renders SeatAvatar, and any other value renders SearchStatus. Subject and content are stored
 * untyped and cast when composed. Only kind 1 accepts a null content, through Color?. For the
 * other kinds, content must be a non-null lambda or State, or the cast fails during composition.
 */
package app.ui.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import matchsearch.SearchStatus
import mind.ui.MindSeat
import mind.ui.SeatAvatar

class DeferredComposable(
    private val subject: Any,
    private val spacing: Float,
    private val content: Any?,
    private val changed: Int,
    private val unused: Int,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> KwCard(
                subject as Modifier,
                spacing,
                content as @Composable (() -> Unit),
                updateChangedFlags(changed or 1),
                unused,
            )

            1 -> SeatAvatar(
                subject as MindSeat,
                spacing,
                content as Color?,
                updateChangedFlags(changed or 1),
                unused,
            )

            else -> SearchStatus(
                subject as Modifier,
                spacing,
                content as State<String?>,
                updateChangedFlags(changed or 1),
                unused,
            )
        }
    }
}
