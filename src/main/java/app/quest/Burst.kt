package app.quest

import androidx.compose.ui.geometry.Offset

/**
 * A reward burst: [key] tells apart bursts with the same origin and xp, [origin] is where it
 * starts, [xp] the amount shown. (Burst.java holds it as Java, which can't take an Offset.)
 */
data class Burst(val key: Long = 0L, val origin: Offset = Offset.Zero, val xp: Int = 0)
