/*
 * Turns the seat form's state into a list of HubSeat and hands it to onResult, one seat per row
 * for the first selectedCount rows.
 */
package app.difficulty

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList

class ResultsCollector(
  private val onResult: (List<HubSeat>) -> Unit, private  val selectedCount: MutableIntState, private  val checkedFlags: SnapshotStateList<Boolean>,
  private val labels: ArrayList<String>, private  val inputs: SnapshotStateList<String>,
    private val fallbacks: ArrayList<String>,
) : () -> Unit {
  override fun invoke() {
    // A checked row becomes a computer seat named labels[i]; an unchecked row uses the trimmed
    // input, so input "  " with fallback "P2" yields "P2". Every list needs at least selectedCount
    // entries.
    onResult((0 until selectedCount.intValue).map { i ->
      if (checkedFlags[i])
        HubSeat(labels[i], computer = true)
      else
        HubSeat(inputs[i].trim().ifEmpty { fallbacks[i] }, computer = false)
    })
  }
}
