/*
 * Paints a chess board from a ChessUiState snapshot into a Compose DrawScope. Each of the 64 cells
 * gets a board index from the enabled orientation flag. It is then painted in a fixed order:
 * square color, last-move and selection tints, check circle, piece image and legal-move marker, so
 * later layers cover earlier ones.
 */
package app.chess

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import chess.Player2

class BoardDrawLambda(
    private val colors: BoardColors,
    private val state: ChessUiState,
    private val pieceImages: Map<String, ImageBitmap>,
    private val enabled: Boolean
) : (DrawScope) -> Unit {

    override fun invoke(p1: DrawScope) {
        val dw = p1.size.width
        // The square size comes from the width only and is used for both axes, so a non-square
        // canvas is not filled to its height.
        val sq = dw / 8f
        val colors = colors
        val enabled = enabled
        val state = state
        val pieceImages = pieceImages

        for (row in 0 until 8) {
            for (col in 0 until 8) {
                // These are the same formulas as the tap mapping in BoardInteractionLambda, so a
                // tap hits the square drawn under it. When enabled, row 0 col 0 gives index 7;
                // otherwise it gives 56.
                val boardIdx = if (enabled) {
                    7 - col + row * 8
                } else {
                    (7 - row) * 8 + col
                }
                // Index 0 (0+0) is dark, and index 7 (7+0) is light.
                val isDark = (boardIdx % 8 + boardIdx / 8) % 2 == 0
                val topLeft = Offset(col * sq, row * sq)
                val sz = Size(sq, sq)

                p1.drawRect(if (isDark) colors.dark else colors.light, topLeft, sz)
                if (boardIdx == state.lastFrom || boardIdx == state.lastTo)
                    p1.drawRect(colors.lastMove, topLeft, sz)
                if (boardIdx == state.selected)
                    p1.drawRect(colors.selected, topLeft, sz)
                if (boardIdx == state.checkSquare) {
                    val center = topLeft + Offset(sq / 2f, sq / 2f)
                    p1.drawCircle(
                        colors.check,
                        sq * 0.48f,
                        center
                    )
                }

                state.board[boardIdx]?.let { piece ->
                    val key = (if (piece.color == Player2.WHITE) "w" else "b") + "_" + piece.type.name.lowercase()
                    pieceImages[key]?.let { img ->
                        val imageSize = (sq * 0.92f).toInt()
                        p1.drawImage(
                            img,
                            srcOffset = IntOffset.Zero,
                            srcSize = IntSize(img.width, img.height),
                            dstOffset = IntOffset((topLeft.x + sq * 0.04f).toInt(), (topLeft.y + sq * 0.04f).toInt()),
                            dstSize = IntSize(imageSize, imageSize)
                        )
                    }
                }

                // Only the first target whose destination is this square is marked.
                state.targets.find { it.to == boardIdx }?.let { target ->
                    val center = topLeft + Offset(sq / 2f, sq / 2f)
                    if (target.isCapture) {
                        p1.drawCircle(
                            colors.legalCapture,
                            sq * 0.44f,
                            center,
                            style = Stroke(width = sq * 0.08f)
                        )
                    } else {
                        p1.drawCircle(
                            colors.legalDot,
                            sq * 0.15f,
                            center
                        )
                    }
                }
            }
        }
    }
}
