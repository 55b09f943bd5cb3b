// BoardInteractionLambda's id 2, a DisposableEffect of navigation-compose (m0.k = NavBackStackEntry, n0.m_2 its
// internal lifecycle observer) that R8 merged into it: moved out of BoardInteractionLambda.kt, out of the build
// (out-of-build.txt) until app/navigation comes in.
package app.chess

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.ui.game.EffectDisposer

    constructor(list: SnapshotStateList<Any>, entry: m0.k, enabled: Boolean) : this(2, enabled, entry, list)
        2 -> {
            val scope = p1 as DisposableEffectScope
            val entry = target as m0.k
            val list = holder as SnapshotStateList<Any>
            val loc = n0.m_2(list, entry, enabled)
            entry.i.a(loc)
            EffectDisposer(5, entry, loc)
        }
