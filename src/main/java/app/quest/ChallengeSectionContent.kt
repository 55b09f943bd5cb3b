/*
 * Holds every argument of a NotificationBanner.showBanner call so the call can be replayed later
 * as a (Composer?, Int) -> Unit function. When invoked, it forwards the supplied composer and the
 * stored values unchanged, except that the lowest bit is set on the stored changedFlags and the
 * result is passed through updateChangedFlags. The flags argument of invoke is not read, so only
 * the stored flags reach the callee.
 */
package app.quest

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.home.HomeActionLambda
import app.home.HomeIntentLambda

internal class ChallengeSectionContent(
    private val enabled: Boolean,
    private val summary: HomeActionLambda,
    private val timestamp: Long,
    private val isLoading: Boolean,
    private val isCompact: Boolean,
    private val primaryItem: HomeIntentLambda,
    private val secondaryItem: HomeIntentLambda,
    private val modifier: Modifier,
    private val changedFlags: Int, private val variant: Int
) :
    Function2<Composer?, Int, Unit> {
    @Composable
    override fun invoke(composer: Composer?, flags: Int) {
        // Both branches make the same showBanner call with the same arguments, so the value of
        // variant does not change what is rendered.
        when (variant) {
            0 -> {
                val changedFlags = updateChangedFlags(changedFlags or 0x1)
                NotificationBanner.showBanner(
                    enabled,
                    summary,
                    timestamp,
                    isLoading,
                    isCompact,
                    primaryItem,
                    secondaryItem,
                    modifier,
                    composer,
                    changedFlags,
                )
            }

            else -> {
                val highestOneBit = updateChangedFlags(changedFlags or 0x1)
                NotificationBanner.showBanner(
                    enabled,
                    summary,
                    timestamp,
                    isLoading,
                    isCompact,
                    primaryItem,
                    secondaryItem,
                    modifier,
                    composer,
                    highestOneBit,
                )
            }
        }
    }
}
