package app.firebase.core

/** An internal data class that represents Android running process details. */
internal data class ProcessDetails(
  val processName: String,
  val pid: Int,
  val importance: Int,
  val isDefaultProcess: Boolean,
) {
  /**
   * Prints all four fields in declaration order as one comma-separated list.
   */
  override fun toString(): String =
    "ProcessDetails(" +
      "processName=$processName, " +
      "pid=$pid, " +
      "importance=$importance, " +
      "isDefaultProcess=$isDefaultProcess" +
      ")"
}
