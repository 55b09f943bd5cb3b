/*
 * Writes its argument into a shared Compose snapshot collection at a fixed index; kind 0 targets a
 * String list, 1 a Boolean list, any other value an Int-to-Rect map. p1 must match that type, or
 * the cast throws.
 */
package app.difficulty

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

class StateSetterLambda(
  private val target: Any, private val index: Int,
  private val kind: Int,
) : (Any?) -> Unit {
  override fun invoke(p1: Any?) {
    when (kind) {
      0 -> {
        val value = p1 as String
        // A string longer than 14 characters is silently dropped and the old value stays; 14
        // characters are accepted, 15 are not.
        if (value.length <= 14) {
          @Suppress("UNCHECKED_CAST")
          (target as SnapshotStateList<String>)[index] = value
        }
      }
      1 -> {
        val value = p1 as Boolean
        @Suppress("UNCHECKED_CAST")
        (target as SnapshotStateList<Boolean>)[index] = value
      }
      else -> {
        val value = p1 as Rect
        @Suppress("UNCHECKED_CAST")
        (target as SnapshotStateMap<Int, Rect>)[index] = value
      }
    }
  }
}
