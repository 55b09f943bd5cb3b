/*
 * Wraps a session id string in a data class, which gives it value equality.
 */
package app.session2

data class SessionDetails(val sessionId: String)
