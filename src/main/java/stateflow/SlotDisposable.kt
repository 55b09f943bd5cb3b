/*
 * Under the owner's lock, dispose writes W_2.a into this handle's buffer slot and calls owner.i(),
 * but only when index is at least owner.n().
 */
package stateflow

import I3.i_2
import L3.V_2
import L3.W_2
import kotlinx.coroutines.DisposableHandle

class SlotDisposable(
    val owner: V_2,
    val index: Long,
    val value: Any?,
    val continuation: i_2,
) : DisposableHandle {
    override fun dispose() {
        val owner = this.owner
        synchronized(owner) {
            if (index >= owner.n()) {
                val buffer = owner.i!!
                // For example, index 9 in a size-8 buffer gives slot 1.
                val slotIndex = (index.toInt()) and (buffer.size - 1)
                if (buffer[slotIndex] === this) {
                    W_2.d(buffer, index, W_2.a)
                    owner.i()
                }
            }
        }
    }
}
