/*
 * Stores the arguments for one of four composables and draws the chosen one when invoked, so the
 * call can be built now and run later inside a composition. The integer kind picks the target, and
 * the untyped fields are cast to that target's parameter types only at call time.
 */
package app.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import app.account.screen.SettingsRow
import app.friends.EmptyState
import app.friends.HeaderStat

class ComposableThunk(
    private val kind: Int, // 0 = KwHeroHeader, 1 = SettingsRow, 2 = EmptyState, else HeaderStat
    private val text: String?,
    private val tag: String?,
    private val action: Any?,
    private val body: Any?,
    
) {
    @Composable
    operator fun invoke() {
        // A field whose type does not match the chosen target fails with a ClassCastException, and
        // a null text fails at the !! before anything draws.
        when (kind) {
            0 -> KwHeroHeader(
                title = text!!,
                onBack = action as (() -> Unit)?,
                subtitle = tag,
                content = body as @Composable (RowScope.() -> Unit),
            )
            1 -> SettingsRow(icon = body as ImageVector, label = text!!, desc = tag!!, onClick = action as () -> Unit)
            2 -> EmptyState(icon = action as LeaveRoomSideEffect, text = text!!, sub = tag!!, extra = body as (@Composable () -> Unit))
            else -> HeaderStat(label = text!!, value = tag!!, modifier = action as Modifier, iconContent = body as @Composable () -> Unit)
        }
    }
}
