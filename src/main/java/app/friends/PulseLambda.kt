package app.friends

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors
import app.home.HomeState
import com.zalritec.khelwala.core.model.GameInvite
import kotlin.math.roundToInt
import org.orbitmvi.orbit.syntax.simple.SimpleContext

/**
 * Lambdas over a captured [state] and a packed [position] value. [type] selects the
 * pulse drawing (0), the drag offset (1) or dropping expired invites from the state (other).
 */
internal class PulseLambda(
    private val type: Int,
    private val position: Long,
    private val state: Any,
) : Function1<Any?, Any?> {
    /** Builds the drag offset variant. */
    constructor(state: MutableState<Offset>, position: Long) : this(1, position, state)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (type) {
            0 -> {
                val scope = p1 as DrawScope
                val p = (state as State<Float>).value
                // Progress p runs 0 to 1: ring radius goes from 0.6 to 1.2 of maxR, and alpha goes
                // from 0.45 to 0.
                val maxR = scope.size.minDimension / 2f
                scope.drawCircle(
                    color = AppColors.pulse.copy(alpha = (1f - p) * 0.45f),
                    radius = maxR * (0.6f + 0.6f * p),
                )
                // position holds the packed value of a Color here
                scope.drawCircle(Color(position.toULong()), radius = maxR * 0.62f)
                // This is drawn last, so the solid dot sits over the 0.62 ring.
                scope.drawCircle(AppColors.pulse, radius = maxR * 0.45f)
            }
            1 -> {
                // x is the high 32 bits and y the low 32; at density 1, target (200,300) minus
                // follow (0,0) gives (172,244).
                val density = p1 as Density
                // position holds the packed x and y floats of an Offset here
                val target = Offset(
                    Float.fromBits((position shr 32).toInt()),
                    Float.fromBits(position.toInt()),
                )
                val follow = state as State<Offset>
                return IntOffset(
                    x = (target.x - follow.value.x - with(density) { 28.dp.toPx() }).roundToInt(),
                    y = (target.y - follow.value.y - with(density) { 56.dp.toPx() }).roundToInt(),
                )
            }
            else -> {
                // expiresAt 0 keeps an invite forever; one equal to position is dropped. This
                // filters the captured list, not s.gameInvites.
                val context = p1 as SimpleContext<HomeState>
                val s = context.state
                val invites = (state as List<GameInvite>)
                    .filter { it.expiresAt == 0L || it.expiresAt > position }
                return s.copy(gameInvites = invites)
            }
        }
        return Unit
    }
}
