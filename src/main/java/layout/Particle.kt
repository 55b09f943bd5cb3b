/*
 * Immutable record of one particle's position, size, color, rotation, horizontal scale, shape and
 * integer alpha.
 */
package layout

import shapes.ParticleShape

data class Particle(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val color: Int,
    val rotation: Float,
    val scaleX: Float,
    val shape: ParticleShape,
    val alpha: Int,
)
