/*
 * Draws the chess board as a square Canvas inside a padded, clipped frame and routes taps to
 * squares. Orientation is worked out once here from which side sits at the bottom. The same
 * flipped flag goes to both BoardDrawLambda and detectBoardTaps, so drawing and tap mapping stay
 * in step.
 */
package app.chess

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import app.ui.theme.AppShapes
import app.ui.theme.Spacing
import chess.Player2
import com.zalritec.khelwala.R

/**
 * The board, drawn by [BoardDrawLambda] with [bottom][ChessUiState.bottom]'s side at the bottom; a tap on a square
 * reaches [onSquareTap] through [detectBoardTaps], which maps it the same way.
 */
@Composable
fun Board(state: ChessUiState, colors: BoardColors, pieceImages: Map<String, ImageBitmap>, onSquareTap: ClickHandler) {
    // Black at the bottom flips the board; any other value draws white at the bottom.
    val flipped = state.bottom == Player2.BLACK
    val description = stringResource(R.string.board_game)
    Box(
        Modifier.fillMaxWidth().aspectRatio(1f).clip(AppShapes.small).background(colors.frame).padding(Spacing.xs),
    ) {
        // pointerInput is keyed on flipped and onSquareTap, so tap detection restarts with the new
        // orientation or handler when either changes. Without these keys, taps would still be
        // mapped with the old orientation.
        Canvas(
            Modifier.fillMaxSize()
                .semantics { contentDescription = description }
                .pointerInput(flipped, onSquareTap) { detectBoardTaps(onSquareTap, flipped) },
            onDraw = BoardDrawLambda(colors, state, pieceImages, flipped),
        )
    }
}
