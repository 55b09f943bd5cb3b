/*
 * Update state holding a verified APK that still awaits install permission.
 */
package app.update

import java.io.File

data class NeedsPermission(val apk: File) : UpdateState
