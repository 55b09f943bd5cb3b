/*
 * Holds a width and a height; UNSPECIFIED leaves both undefined.
 */
package app.dimension

import app.measure.SizeDimension

data class Size(val width: SizeDimension, val height: SizeDimension) {
    companion object {
        val UNSPECIFIED = Size(DimensionUndefined.INSTANCE, DimensionUndefined.INSTANCE)
    }
}
