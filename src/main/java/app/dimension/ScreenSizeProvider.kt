/*
 * Resolves a square Size from the device's current display metrics and ignores the given scope;
 * two providers compare equal when they hold the same context.
 */
package app.dimension

import android.content.Context
import app.resolve.ResolveScope
import kotlin.math.max

internal class ScreenSizeProvider(private val context: Context) : DimensionResolver {
    override fun resolve(density: ResolveScope): Size {
        val displayMetrics = context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        // Both sides share the larger screen dimension
        val maxDimension = DimensionPx(max(screenWidth, screenHeight))
        return Size(maxDimension, maxDimension)
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is ScreenSizeProvider && context == other.context
    }

    override fun hashCode(): Int = context.hashCode()
}
