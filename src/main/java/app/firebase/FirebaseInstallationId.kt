/*
 * Holds an installation identifier and an auth token, either of which may be null.
 */
package app.firebase

data class FirebaseInstallationId(val fid: String?, val authToken: String?)
