/*
 * Called with a Throwable it ignores; mode 0 passes c.b to b.f, and any other mode first stores
 * c.b on b through d_2.h.
 */
package R3

import kotlin.jvm.internal.Lambda

class b_2(
    @JvmField val b: d_2,
    @JvmField val c: c_2,
    @JvmField val a: Int
) : Lambda<Unit>(1), (Throwable) -> Unit {
    override fun invoke(cause: Throwable) {
        when (a) {
            0 -> b.f(c.b)
            else -> {
                d_2.h.set(b, c.b)
                b.f(c.b)
            }
        }
    }
}
