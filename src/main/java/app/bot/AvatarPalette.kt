package app.bot

import kotlin.NoWhenBranchMatchedException

/** One piece of the avatar mark, laid out in a 1x1 space. */
internal sealed class AvatarPart(val role: AvatarRole)

/**
 * Edges and corner radius are fractions of the mark's square box, from 0 to 1.
 */
internal class RectItem(
    role: AvatarRole,
    val left: Float, val top: Float, val right: Float, val bottom: Float, val radius: Float
) : AvatarPart(role)

internal class CircleItem(
    role: AvatarRole,
    val cx: Float, val cy: Float, val radius: Float
) : AvatarPart(role)

/**
 * Geometry and colours of the bot avatar mark.
 */
internal object AvatarPalette {

    /** The parts of the mark, drawn in this order. */
    val PARTS = listOf(
        RectItem(AvatarRole.RIM, 0.465f, 0.08f, 0.535f, 0.30f, 0.035f),   // antenna
        CircleItem(AvatarRole.ACCENT, 0.5f, 0.10f, 0.075f),                // antenna tip
        RectItem(AvatarRole.EAR, 0.08f, 0.45f, 0.22f, 0.65f, 0.05f),       // ear L
        RectItem(AvatarRole.EAR, 0.78f, 0.45f, 0.92f, 0.65f, 0.05f),       // ear R
        RectItem(AvatarRole.RIM, 0.15f, 0.23f, 0.85f, 0.88f, 0.19f),       // head rim
        RectItem(AvatarRole.HEAD, 0.19f, 0.27f, 0.81f, 0.84f, 0.15f),      // head
        RectItem(AvatarRole.VISOR, 0.27f, 0.38f, 0.73f, 0.69f, 0.10f),     // visor
        CircleItem(AvatarRole.EYE, 0.40f, 0.51f, 0.06f),                   // eye L
        CircleItem(AvatarRole.EYE, 0.60f, 0.51f, 0.06f),                   // eye R
        RectItem(AvatarRole.ACCENT, 0.42f, 0.595f, 0.58f, 0.635f, 0.02f),  // mouth
    )

    /**
     * The packed ARGB long a [role] paints with, given the bot's [base] colour.
     * Chosen by the role's position in [AvatarRole].
     */
    fun roleColor(role: AvatarRole, base: Long): Long = when (role.ordinal) {
        // Colours follow the ordinal, so reordering AvatarRole entries recolours every role.
        // Ordinals 0 and 4 both paint white.
        0, 4 -> 0xFFFFFFFFL
        1 -> base
        // Example: base 0xFF808080 gives 0xFF636363, because 128 * 0.78 = 99.84 truncates to 99.
        2 -> darken(base, 0.78f)
        3 -> 0xFF171747L
        5 -> 0xFFFFC928L
        else -> throw NoWhenBranchMatchedException()
    }

    /** Darkens an ARGB color by multiplying RGB channels by [factor] (alpha kept). */
    fun darken(argb: Long, factor: Float): Long {
        // Alpha is copied unchanged and bits above the low 32 are dropped. A factor above 1
        // brightens, clamped at 255.
        val a = (argb ushr 24) and 0xFFL
        val r = (((argb ushr 16) and 0xFFL) * factor).toLong().coerceIn(0L, 255L)
        val g = (((argb ushr 8) and 0xFFL) * factor).toLong().coerceIn(0L, 255L)
        val b = ((argb and 0xFFL) * factor).toLong().coerceIn(0L, 255L)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }
}
