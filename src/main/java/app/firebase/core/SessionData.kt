package app.firebase.core

/** An internal data class that represents Firebase Sessions data. */
internal data class SessionData(val sessionId: String?) {
  /**
   * Log text uses the name FirebaseSessionsData, not the class name SessionData.
   */
  override fun toString(): String = "FirebaseSessionsData(sessionId=$sessionId)"
}
