/*
 * Wraps the die icon as a reusable composable lambda; the two shared instances differ only in
 * param, and both draw the same icon.
 */
package matchsearch

import androidx.compose.runtime.Composable
import app.ui.game.PlayDieIcon as playDieIcon

private class ComposableSingletonLambda(private val param: Int) : @Composable() (() -> Unit) {
    @Composable
    override fun invoke() {
        when (param) {
          0 -> playDieIcon()
          else -> playDieIcon()
        }
    }

    companion object {
      val firstLambda = ComposableSingletonLambda(0)

      val secondLambda = ComposableSingletonLambda(1)
    }
}
