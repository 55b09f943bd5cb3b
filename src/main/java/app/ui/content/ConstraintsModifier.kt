/*
 * A layout modifier that stores each incoming set of constraints in a state holder that starts
 * from BotNames.initialConstraints. It then measures its child unchanged and places it at the
 * origin at the child's own size. resolve suspends until FlowUtils.await yields a value from that
 * state.
 */
package app.ui.content

import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import app.data.FlowCollectAdapter
import resolver.VarArgFunc
import stateflow.ConstraintsState
import stateflow.FlowUtils

class ConstraintsModifier : VarArgFunc, LayoutModifier {
    val constraints: ConstraintsState = FlowUtils.stateOf(BotNames.initialConstraints)

    override suspend fun resolve(): Any {
        return FlowUtils.await(FlowCollectAdapter(constraints, 6))
    }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        // The qualified this is needed because the constraints parameter shadows the property of
        // the same name.
        this@ConstraintsModifier.constraints.update(constraints)
        val placeable = measurable.measure(constraints)
        return layout(placeable.width, placeable.height) {
            placeable.placeRelative(0, 0)
        }
    }

}
