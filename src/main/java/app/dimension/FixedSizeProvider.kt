/*
 * Resolves to one fixed Size whatever the scope, with equality and hashing based only on that
 * size.
 */
package app.dimension

import app.resolve.ResolveScope

internal class FixedSizeProvider(private val size: Size) : DimensionResolver {
    override fun resolve(density: ResolveScope): Size = size
    override fun equals(other: Any?): Boolean {
        return this === other || other is FixedSizeProvider && size == other.size
    }
    override fun hashCode(): Int = size.hashCode()
}
