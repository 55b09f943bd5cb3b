/*
 * Places a popup right-aligned to its anchor and margin pixels above it. When there is not enough
 * space above, it moves the popup below the anchor, and it keeps the popup inside the window on
 * both axes.
 */
package app.ui.game

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

class PopupMarginPositionProvider(
    private val margin: Int
) : PopupPositionProvider {

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        val anchorRight = anchorBounds.right
        val value = anchorRight - popupContentSize.width
        val windowWidthPx = windowSize.width - popupContentSize.width
        // For example, anchor right 300, popup width 120 and window width 360 give 180, which lies
        // in 0..240, so x is 180. A popup wider than the window is pinned to 0.
        val verticalPopupYPx = value.coerceIn(0, Math.max(0, windowWidthPx))
        var localPopupYOffset = anchorBounds.top - popupContentSize.height
        val spaceBelow = margin
        localPopupYOffset -= spaceBelow
        // Not enough room above the anchor: place the popup below it, kept inside the window
        if (localPopupYOffset < 0) {
            // For example, top 100, height 80 and margin 30 give -10, so y becomes bottom 140 plus
            // 30, which is 170. That is then capped at window height 220 minus 80, which is 140.
            localPopupYOffset = anchorBounds.bottom + spaceBelow
            var maxY = windowSize.height - popupContentSize.height
            if (maxY < 0) {
                maxY = 0
            }
            if (localPopupYOffset > maxY) {
                localPopupYOffset = maxY
            }
        }
        return IntOffset(verticalPopupYPx, localPopupYOffset)
    }
}
