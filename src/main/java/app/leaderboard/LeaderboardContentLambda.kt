/*
 * Acts as one function object whose variant picks its job: filling a lazy list with leaderboard
 * rows, the pinned own row and a hint, or setting a graphics layer's alpha from a state value or a
 * quest node. The private constructor pairs each variant with its data, and invoke casts both data
 * and receiver. So the caller must pass a receiver that matches the variant.
 */
package app.leaderboard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.res.stringResource
import app.quest.QuestNode
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R

class LeaderboardContentLambda private constructor(
    val variant: Int,
    val hideMe: Boolean,
    val data: Any,
) : (Any) -> Unit {

    /**
     * Variant 2 always reaches the else branch, where data is read as a QuestNode.
     */
    constructor(node: QuestNode, hideMe: Boolean) : this(2, hideMe, node)

    /**
     * Variant 0 expects a State of LeaderboardState and variant 1 a State holding a Number; any
     * other value falls into the QuestNode branch.
     */
    constructor(state: State<*>, variant: Int, hideMe: Boolean) : this(variant, hideMe, state)

    override fun invoke(p1: Any) {
        when (variant) {
            0 -> with(p1 as LazyListScope) {
                @Suppress("UNCHECKED_CAST")
                val state = data as State<LeaderboardState>
                val entries = state.value.entries
                items(
                    count         = entries.size,
                    key           = { LeaderboardReducerLambda.userIdSelector(entries[it])!! },
                    contentType   = { null },
                ) {
                    index ->
                    EntryRow(entry = entries[index])
                }

                // Own row is pinned below the list unless it is hidden.
                val me = state.value.me
                if (me != null && !hideMe) {
                    item(key = "me") {
                        with(MyRankItem(me)) { Content() }
                    }
                }

                item(key = "hint") {
                    Text(
                        text     = stringResource(R.string.leaderboard_rank_hint),
                        style    = Typography.labelStyle,
                        color    = AppColors.textSecondaryColor,
                        modifier = Modifier.fillMaxWidth().padding(top = Spacing.top),
                    )
                }
            }

            1 -> with(p1 as GraphicsLayerScope) {
                // Example: a state value of 0.3 gives alpha 0.3f, while hideMe forces full
                // opacity.
                alpha = if (hideMe) 1f else ((data as State<*>).value as Number).toFloat()
            }

            else -> with(p1 as GraphicsLayerScope) {
                // Nodes that are not won are dimmed to 0.55 unless hideMe is set.
                alpha = if ((data as QuestNode).won || hideMe) 1f else 0.55f
            }
        }
    }
}
