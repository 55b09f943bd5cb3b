/*
 * Picks a loading placeholder by type: FriendsSkeleton, SkeletonList or skeletonRow, each given
 * flag, or otherwise the matchmaking searching indicator with a 56dp avatar.
 */
package app.friends

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import feature.history.ui.SkeletonList
import app.quest.skeletonRow
import matchsearch.MatchmakingUi

/**
 * Composable bodies selected by [type]; each passes [flag] on to the composable it shows.
 */
internal class SearchingBodyLambda(
    private val flag: Boolean,
    private val signal: Int,
    private val type: Int,
) {
    @Composable
    operator fun invoke() {
        when (type) {
            0 -> FriendsSkeleton(flag)
            1 -> SkeletonList(flag)
            2 -> skeletonRow(flag)
            else -> MatchmakingUi.SearchingIndicator(
                avatarSize = 56.dp,
                showAvatar = flag,
                refreshSignal = signal,
            )
        }
    }
}
