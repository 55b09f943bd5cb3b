/*
 * Mutable particle record drawn by EffectsManager.render; progress runs from 0 to 1 as life falls
 * from maxLife, so life 0.5 with maxLife 2 gives 0.75.
 */
package app.effects2

import com.badlogic.gdx.graphics.Color

data class Particle(
    var x: Float = 0f,
    var y: Float = 0f,
    var vx: Float = 0f,
    var vy: Float = 0f,
    var radius: Float = 0f,
    var life: Float = 0f,
    var maxLife: Float = 0f,
    var color: Color = Color.WHITE,
    var type: ParticleType = ParticleType.BURST,
    var rotation: Float = 0f,
    var rotationSpeed: Float = 0f
){
    // progress is 0->1
    val progress: Float get() = 1f - (life / maxLife).coerceIn(0f, 1f)
}
