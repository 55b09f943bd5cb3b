/*
 * Turns each value from a collected flow into an Orbit intent on HomeViewModel, picking the intent
 * class by the kind code fixed at construction. The observers here pass kinds 0 to 4; kinds 5 to 7
 * and any other number also have branches. Each emission starts its own intent, so the collector
 * keeps no state between values.
 */
package app.home

import com.zalritec.khelwala.domain.repository.Engagement
import com.zalritec.khelwala.feature.home.HomeViewModel
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.simple.intent

class HomeFlowCollector(
    private val viewModel: HomeViewModel,
    private val kind: Int
) : FlowCollector<Any?> {
    /**
     * The value is cast per kind, so a flow whose element type does not match throws
     * ClassCastException here; numeric kinds go through Number, so an Int or Long flow converts
     * alike.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val e = value as Engagement
                viewModel.intent {
                    with(EngagementIntent(e)) { apply() }
                }
            }
            1 -> {
                val v = (value as Number).toInt()
                viewModel.intent {
                    with(IntStateIntent(v)) { apply() }
                }
            }
            2 -> {
                val v = (value as Number).toInt()
                viewModel.intent {
                    with(IntStateReducerIntent(v)) { apply() }
                }
            }
            3 -> {
                val v = value as Boolean
                viewModel.intent {
                    with(BooleanStateIntent(v)) { apply() }
                }
            }
            4 -> {
                val v = (value as Number).toLong()
                viewModel.intent {
                    with(LongStateIntent(v)) { apply() }
                }
            }
            5 -> {
                val v = value as Boolean
                viewModel.intent {
                    with(BooleanFlagIntent(v)) { apply() }
                }
            }
            6 -> {
                val v = value as Boolean
                viewModel.intent {
                    with(BooleanToggleIntent(v)) { apply() }
                }
            }
            7 -> {
                val list = value as List<Any?>
                viewModel.intent {
                    with(ListStateIntent(list)) { apply() }
                }
            }
            else -> {
                val list = value as List<Any?>
                // The time is read when the list is emitted, before the intent runs, so the stamp
                // marks emission rather than reduction.
                val now = System.currentTimeMillis()
                viewModel.intent {
                    with(TimedListStateIntent(list, now)) { apply() }
                }
            }
        }
    }
}
