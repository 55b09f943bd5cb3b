/*
 * Plain holder for one particle: spawn settings passed in, of which only lifetime can be
 * reassigned, plus motion and render fields that start at fixed defaults.
 */
package app.effects

import app.particles.ParticleShape
import app.particles.Vec2

/**
 * A single floating particle with its own physics and render state.
 */
class Particle(
    val origin: Vec2?,
    val type: Int,
    val startSize: Float,
    val endSize: Float,
    val shape: ParticleShape,
    var lifetime: Long,
    val visible: Boolean,
    val force: Vec2?,
    val minScale: Float,
    val maxScale: Float,
    val minAlpha: Float,
    val maxAlpha: Float,
) {
    val velocity = Vec2(0f, 0f)
    /**
     * Size starts at startSize; nothing in this class moves it toward endSize.
     */
    var size = startSize
    var angle = 60f
    var rotation = 0f
    var spin = 0f

    val acceleration = Vec2(0f, 0.02f)

    var alpha = 255
    var alive = true
    var frame = 0
}
