/*
 * Singleton predicate that treats a particle as expired once its alpha is zero or below.
 */
package layout

import app.effects.ActiveParticle

object ExpiredParticleFilter : (ActiveParticle) -> Boolean {
    override fun invoke(particle: ActiveParticle): Boolean = particle.alpha <= 0
}
