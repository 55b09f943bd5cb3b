/*
 * Works as a one-argument function whose behaviour is picked by opcode, over the captured list
 * args. Opcodes 0, 2, 5, 7 and 11 wrap the element at the given index in a list key type. Opcodes
 * 1, 3, 6 and 8, and any other unlisted value, read that element and return null. Opcodes 4 and 10
 * are reducers that put args into the state's items, and 9 draws player figures on a canvas from a
 * list of colors.
 */
package app.friends

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import app.graphics.drawPlayerFigure
import app.home.HomeState
import app.leaderboard.LeaderboardItemKey
import matchsearch.CreateRoomState
import app.notification.inbox.InboxItemKey
import app.quest.QuestItemKey
import feature.history.ui.HistoryItemKey
import org.orbitmvi.orbit.syntax.simple.SimpleContext

class IndexedLambda(
    private val args: List<*>,
    private val opcode: Int
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {

        when (opcode) {
            // Lazy list key lookup by index
            0 -> {
                val index = (input as Number).toInt()
                return FriendsListKey(args[index])
            }
            // Lazy list content type lookup by index (no content type)
            1 -> {
                val index = (input as Number).toInt()
                // The element is read even though null is returned, so an out-of-range index still
                // throws here.
                args[index]
                return null
            }
            2 -> {
                val index = (input as Number).toInt()
                return HistoryItemKey(args[index])
            }
            3 -> {
                val index = (input as Number).toInt()
                args[index]
                return null
            }
            // Reducer that stores the list in the state
            4 -> {
                val context = input as SimpleContext<HomeState>
                // Only items is replaced; copy keeps every other HomeState field.
                return context.state.copy(items = args as List<Nothing>)
            }
            5 -> {
                val index = (input as Number).toInt()
                return QuestItemKey(args[index])
            }
            6 -> {
                val index = (input as Number).toInt()
                args[index]
                return null
            }
            7 -> {
                val index = (input as Number).toInt()
                return LeaderboardItemKey(args[index])
            }
            8 -> {
                val index = (input as Number).toInt()
                args[index]
                return null
            }
            // Canvas drawing one figure per color: two side by side, or four in a 2x2 layout
            9 -> {
                val scope = input as DrawScope
                val colors = args as List<Color>
                val width = scope.size.width
                val height = scope.size.height
                // Exactly two colors give a side-by-side pair. Any other count takes the 2x2
                // branch, which reads indices 0 to 3 and throws if there are fewer than four.
                if (colors.size == 2) {
                    // Example: on a 100 by 50 canvas, both figures stand at y 47.5 with size 40,
                    // one at x 34 and the other at x 66.
                    val y = height * 0.95f
                    val figureSize = height * 0.8f
                    scope.drawPlayerFigure(width * 0.34f, y, figureSize, colors[0])
                    scope.drawPlayerFigure(width * 0.66f, y, figureSize, colors[1])
                } else {
                    val topY = height * 0.5f
                    val leftX = width * 0.3f
                    // The figure size is half the height, so on a 50-high canvas each figure is 25
                    // and the rows sit at y 25 and 49.5.
                    val figureSize = topY
                    scope.drawPlayerFigure(leftX, topY, figureSize, colors[0])
                    val rightX = width * 0.7f
                    scope.drawPlayerFigure(rightX, topY, figureSize, colors[1])
                    val bottomY = height * 0.99f
                    // The bottom row takes colors[3] on the left and colors[2] on the right, the
                    // reverse of the top row's order.
                    scope.drawPlayerFigure(leftX, bottomY, figureSize, colors[3])
                    scope.drawPlayerFigure(rightX, bottomY, figureSize, colors[2])
                }
                // Unit is returned so that drawing fits the Any? result type.
                return Unit
            }
            // Reducer that stores the list in the state
            10 -> {
                val context = input as SimpleContext<CreateRoomState>
                return context.state.copy(items = args as List<Nothing>)
            }
            11 -> {
                val index = (input as Number).toInt()
                return InboxItemKey(args[index])
            }
            else -> {
                val index = (input as Number).toInt()
                args[index]
                return null
            }
        }
    }
}
