/*
 * Renders the body of the pawn-promotion sheet inside a column supplied by the caller: a title and
 * a row of square tiles, one for each entry in PieceType.promotionTypes. Each tile looks up its
 * bitmap in pieceImages by a key built from the side's colour letter and the lowercased type name.
 * Tapping a tile reports that type through onPieceSelected. The sheet holds no state of its own
 * and does not dismiss itself.
 */
package app.chess

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.stringResource
import app.R
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import chess.PieceType
import chess.Player

/**
 * side only chooses which set of images is looked up. Both players are offered the same promotion
 * types.
 */
internal class PromotionSheet(
    private val pieceImages: Map<String, ImageBitmap>,
    private val side: Player,
    private val onPieceSelected: (PieceType) -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            text = stringResource(R.string.chess_promotion_title),
            color = AppColors.textPrimary,
            style = Typography.title,
        )
        Spacer(Modifier.height(Spacing.large))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.large),
        ) {
            // Tiles appear left to right in the order that promotionTypes yields them.
            for (pieceType in PieceType.promotionTypes) {
                // Image keys look like "w_queen" / "b_knight"
                val color = if (side == Player.WHITE) 'w' else 'b'
                // For Player.WHITE and a type named QUEEN this gives "w_queen". Any side other
                // than WHITE maps to 'b'.
                val key = "${color}_${pieceType.name.lowercase()}"
                // A missing key gives null. The tile is still drawn and still clickable, but it
                // shows no image.
                val image = pieceImages[key]
                // weight(1f) together with aspectRatio(1f) makes each tile a square whose side is
                // the row width, minus the gaps, divided by the number of tiles. clip comes before
                // background and clickable, so the fill and the touch feedback follow the rounded
                // shape.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .aspectRatio(1f)
                        .clip(AppShapes.medium)
                        .background(AppColors.surfaceVariant)
                        .clickable {
                            onPieceSelected(pieceType)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    if (image != null) {
                        // fillMaxSize(0.8f) sizes the image to 80% of the tile in each direction,
                        // and the Box's contentAlignment centres it.
                        Image(
                            bitmap = image,
                            contentDescription = pieceType.name,
                            modifier = Modifier.fillMaxSize(0.8f),
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(Spacing.huge))
    }
}
