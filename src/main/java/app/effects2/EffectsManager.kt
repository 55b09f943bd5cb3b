/*
 * Keeps pools and live lists of particles and floating texts, and draws the live particles with a
 * libGDX ShapeRenderer. spawnText takes a FloatingText from the text pool, or makes one if the
 * pool is empty, and adds it to texts. render draws every non-ring particle in a filled pass, then
 * the rings in a separate line pass. Both methods hold lock, so other code that touches these
 * lists should hold it too. Neither method advances time or particle life; render only reads them.
 */
package app.effects2

import com.badlogic.gdx.graphics.Color
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class EffectsManager {
    // particle pool - 80 slots
    val particlePool = ArrayDeque<Particle>(80).apply {
        repeat(80) { addLast(Particle()) }
    }
    /**
     * Live particles, iterated by render under lock; add or remove them only while holding the
     * same lock.
     */
    val particles = ArrayList<Particle>()
    /**
     * Scratch color reused for every shape, so render allocates no Color per particle.
     */
    private val tmpColor = Color()

    // -- Floating text messages --
    val texts = ArrayList<FloatingText>()
    /**
     * Ten reusable texts; spawnText allocates past this, so live texts are not capped at ten.
     */
    val textPool = ArrayDeque<FloatingText>().apply { repeat(10) { addLast(FloatingText()) } }

    companion object {
        val ORANGE = Color(1f, 0.6f, 0f, 1f)
        val EMBER  = Color(1f, 0.3f, 0f, 0.7f)
        /**
         * GOLD is also exposed as HOME_PARTICLE_COLOR, and both names refer to the same mutable
         * object, so changing one changes both.
         */
        val GOLD   = Color(1f, 0.84f, 0f, 1f)
        /** The sparks of a pawn reaching home. */
        val HOME_PARTICLE_COLOR = GOLD

        val SILVER_WHITE = Color(1f, 1f, 1f, 0.8f)
        val LIGHT_BLUE   = Color(0.4f, 0.8f, 1f, 0.9f)
        val ICE_BLUE     = Color(0.2f, 0.6f, 1f, 0.7f)
        val CHILL_MIST   = Color(0.6f, 0.9f, 1f, 0.5f)

        /**
         * Seven opaque colors; these are shared Color objects, so holders must not mutate them.
         */
        val PALETTE = listOf(
            Color(1f, 0.2f, 0.3f, 1f),   // Crimson red
            Color(0.2f, 0.8f, 0.3f, 1f), // Emerald green
            Color(0.2f, 0.5f, 1f, 1f),   // Electric blue
            Color(1f, 0.8f, 0.1f, 1f),   // Sunburst gold
            Color(1f, 0.4f, 0.7f, 1f),   // Hot pink
            Color(0.6f, 0.3f, 1f, 1f),   // Amethyst violet
            Color(1f, 0.5f, 0.1f, 1f)    // Sunset orange
        )
    }

    /**
     * Effects clock; PopupRequest.startTime is recorded against it.
     */
    var time = 0f

    /**
     * One request per key; putting a second request with the same key replaces the first.
     */
    val pending = ConcurrentHashMap<Any, PopupRequest>()
    val lock = Any()

    // emit a small floating label at x,y. reuse FloatingText objects from pool
    fun spawnText(x: Float, y: Float, text: String, color: Color, scale: Float = 1f, capture: Boolean = false) {
        synchronized(lock) {
            val t = textPool.removeFirstOrNull() ?: FloatingText()
            // Every FloatingText field is overwritten, so a reused object carries nothing over;
            // radius also gets scale, and enabled holds the capture flag.
            t.x = x; t.y = y; t.text = text; t.color = color; t.radius = scale; t.scale = scale; t.enabled = capture
            texts.add(t)
        }
    }

    /**
     * The state argument is not read.
     */
    fun render(shapeRenderer: com.badlogic.gdx.graphics.glutils.ShapeRenderer, state: com.zalritec.khelwala.core.game.state.GameState) {
        synchronized(lock) {
            // Returning here skips begin and end entirely, and leaving the block releases the
            // lock.
            if (particles.isEmpty()) return
            shapeRenderer.begin(com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType.Filled)

            for (p in particles) {
                // Rings need the Line shape type, so they are skipped here; the RING branch below
                // is therefore never reached.
                if (p.type == ParticleType.RING) continue
                // Linear fade; for example, progress 0.25 with color alpha 0.8 gives 0.75 × 0.8 =
                // 0.6.
                val alpha = (1f - p.progress) * p.color.a
                tmpColor.set(p.color.r, p.color.g, p.color.b, alpha)
                shapeRenderer.color = tmpColor

                when (p.type) {
                    ParticleType.BURST -> {
                        // Shrinks to half size at the end; radius 10 at progress 1 draws 5, using
                        // 8 segments.
                        val r = p.radius * (1f - p.progress * 0.5f)
                        shapeRenderer.circle(p.x, p.y, r, 8)
                    }
                    ParticleType.SPARK -> {
                        // ten-point star alternating outer and inner radius
                        val size = p.radius * (1f + p.progress)
                        val half = size * 0.4f
                        for (k in 0 until 10) {
                            // At k = 0 the angle is -π/2, so the first outer point is (x, y -
                            // size); odd indices use the inner radius, 0.4 × size, and k = 9
                            // closes back on an outer point.
                            val angle1 = k / 10f * PI.toFloat() * 2f - (PI / 2).toFloat()
                            val angle2 = (k + 1) / 10f * PI.toFloat() * 2f - (PI / 2).toFloat()
                            val r1 = if (k % 2 == 0) size else half
                            val r2 = if ((k + 1) % 2 == 0) size else half
                            shapeRenderer.triangle(
                                p.x, p.y,
                                cos(angle1) * r1 + p.x, sin(angle1) * r1 + p.y,
                                cos(angle2) * r2 + p.x, sin(angle2) * r2 + p.y
                            )
                        }
                    }
                    ParticleType.SMOKE -> {
                        // Grows from half to full radius and is drawn at 60% of the fade alpha.
                        val r = p.radius * (0.5f + p.progress * 0.5f)
                        val a = alpha * 0.6f
                        tmpColor.set(p.color.r, p.color.g, p.color.b, a)
                        shapeRenderer.color = tmpColor
                        shapeRenderer.circle(p.x, p.y, r, 24)
                    }
                    ParticleType.LEAF -> {
                        // rotated quad from two triangles
                        val w = p.radius * 0.5f
                        val h = p.radius * 1.2f
                        // 1 - 0.3 × progress stays within 0.7..1, so the clamp never bites; a
                        // leaf's alpha ignores the fade above.
                        val drift = (1f - p.progress * 0.3f).coerceIn(0.5f, 1f)
                        val a = drift * p.color.a
                        tmpColor.set(p.color.r, p.color.g, p.color.b, a)
                        shapeRenderer.color = tmpColor
                        val rad = Math.toRadians(p.rotation.toDouble()).toFloat()
                        val cosR = cos(rad)
                        val sinR = sin(rad)
                        // Corners (-w,-h), (w,-h), (w,h) and (-w,h) are rotated by (x cos - y sin,
                        // x sin + y cos) around p; the two triangles share the 1–3 diagonal.
                        val x1 = p.x + (-w * cosR - (-h) * sinR)
                        val y1 = p.y + (-w * sinR + (-h) * cosR)
                        val x2 = p.x + (w * cosR - (-h) * sinR)
                        val y2 = p.y + (w * sinR + (-h) * cosR)
                        val x3 = p.x + (w * cosR - h * sinR)
                        val y3 = p.y + (w * sinR + h * cosR)
                        val x4 = p.x + (-w * cosR - h * sinR)
                        val y4 = p.y + (-w * sinR + h * cosR)
                        shapeRenderer.triangle(x1, y1, x2, y2, x3, y3)
                        shapeRenderer.triangle(x1, y1, x3, y3, x4, y4)
                    }
                    ParticleType.RING -> {
                        // paint rings on separate pass
                        continue
                    }
                    else -> {}
                }
            }
            // Ending flushes the filled batch before the renderer can begin a Line pass.
            shapeRenderer.end()

            // ring outlines are drawn in a separate pass
            if (particles.any { it.type == ParticleType.RING }) {
                shapeRenderer.begin(com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType.Line)
                for (p in particles) {
                    if (p.type == ParticleType.RING) {
                        val alpha = (1f - p.progress) * p.color.a
                        tmpColor.set(p.color.r, p.color.g, p.color.b, alpha)
                        shapeRenderer.color = tmpColor
                        // The outline expands to three times the radius; radius 10 at progress 1
                        // draws 30.
                        val r = p.radius * (1f + p.progress * 2f)
                        shapeRenderer.circle(p.x, p.y, r, 24)
                    }
                }
                shapeRenderer.end()
            }
        }
    }
}
