/*
 * Passes all three arguments to GameRows unchanged.
 */
package app.difficulty

import androidx.compose.runtime.Composable

@Composable
fun ItemsComposable(
    items: List<Any>,
    onItemAction: (Any) -> Unit,
    firstIndex: Int
) {
    GameRows(items, onItemAction, firstIndex)
}
