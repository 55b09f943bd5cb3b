/*
 * Adds the history list's items to a LazyListScope in a fixed order. The summary comes first, then
 * the filter row, then an empty-state item when games is empty. After that, each day section adds
 * a header followed by its game rows, and the footers chosen from uiState come last. Each item
 * gets a key so rows keep their identity across recompositions.
 */
package feature.history.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zalritec.khelwala.app.friends.GraphicsLayerLambda
import com.zalritec.khelwala.core.model.GameType
import java.time.ZoneId

private class HistoryListContent(
    private val games: List<GameHistory2>,
    private val daySections: List<Pair<HistoryKey, List<GameHistory2>>>,
    private val summary: ItemCard2,
    private val compact: Boolean,
    private val uiState: State<HistoryState>,
    private val gameFilters: List<ResultFilter>,
    private val gameType: GameType,
    private val actions: (GameType) -> Unit,
    private val startDate: MutableState<String?>,
    private val endDate: MutableState<String?>,
    private val zone: ZoneId,
    private val selectedIds: HashSet<String>,
) : LazyListScope.() -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item(key = "summary", content = StatsItem(summary, compact, uiState))
        scope.item(
            key = "filters",
            content = FilterItem(gameFilters, gameType, actions, startDate, endDate),
        )
        if (games.isEmpty()) {
            scope.item(
                key = "filter_empty",
                content = GraphicsLayerLambda(
                    3,
                    date = startDate,
                    game_type = endDate,
                ),
            )
        }

        // rank runs across all sections, and only rows advance it. With days of 2 and 3 games, the
        // rows get 0, 1, then 2, 3, 4.
        var rank = 0
        // A header key is built from the first game's historyId, so an empty section would throw.
        // The day_ prefix keeps that key apart from the same game's row key.
        daySections.forEach { (day, dayGames) ->
            scope.item(
                key = "day_${dayGames.first().historyId}",
                content = AnimatedItem(day),
            )
            dayGames.forEach { item ->
                val rowIndex = rank++
                scope.item(
                    key = item.historyId,
                    content = EnterOnceItem(item, zone, rowIndex, selectedIds, compact),
                )
            }
        }

        if (uiState.value.isLoadingMore) {
            scope.item(
                key = "more",
                content = ConfettiEffectRunner.loadingMoreItem,
            )
        }

        if (!uiState.value.hasMore && games.isNotEmpty()) {
            scope.item(
                key = "end",
                content = ConfettiEffectRunner.endOfListItem,
            )
        }
    }
}
