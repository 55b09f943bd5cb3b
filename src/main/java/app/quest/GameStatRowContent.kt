/*
 * Captures the arguments of one gameMonthTile call so it can be re-run as a (Composer?, Int) ->
 * Unit function with any composer. On each call, the stored changedFlags get their lowest bit set
 * and pass through updateChangedFlags. All other values are forwarded unchanged.
 */
package app.quest

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import com.zalritec.khelwala.core.model.GameType

internal class GameStatRowContent(
    private val gameType: GameType,
    private val played: Int,
    private val won: Int,
    private val fraction: Float,
    private val favourite: Boolean,
    private val enabled: Boolean,
    private val modifier: Modifier,
    private val changedFlags: Int,
) : Function2<Composer?, Int, Unit> {
    @Composable
    override fun invoke(composer: Composer?, flags: Int) {
        // The invoke flags parameter is ignored; only the stored flags are used.
        val changedFlags = updateChangedFlags(changedFlags or 0x1)
        app.quest.gameMonthTile(
            gameType,
            played,
            won,
            fraction,
            favourite,
            enabled,
            modifier,
            composer,
            changedFlags,
        )
    }
}
