package app.particles

/** A point or a force on the screen. */
data class Vec2(var x: Float, var y: Float)

/** How a particle is drawn. */
enum class ParticleShape { CIRCLE, SQUARE }
