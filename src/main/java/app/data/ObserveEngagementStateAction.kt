/*
 * Triggers an offline sync after the device is both online and logged in, or after a reconnect.
 * The two sources are merged, false values are dropped, and a one-second debounce collapses bursts
 * so only the last trigger in a burst reaches the sync collector.
 */
package app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

/**
 * Merges the owner's state flows and, after a debounce, runs the offline sync collector for each emission.
 */
class ObserveEngagementStateAction(private val owner: EngagementRepositoryImpl) {
    @OptIn(FlowPreview::class)
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Both sources emit true when a sync is wanted, so either a state change or a reconnect
        // can start one.
        merge(
            combine(
                owner.networkMonitor().isOnline,
                owner.session.isLoggedIn.distinctUntilChanged(),
            ) { isOnline, isLoggedIn -> isOnline && isLoggedIn },
            owner.networkMonitor().reconnected.map { true },
        )
            .filter { it }
            .debounce(1_000L)
            .collect(AppEventCollector(owner, 0))
    }
}
