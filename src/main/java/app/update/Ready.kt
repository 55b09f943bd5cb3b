/*
 * Update state holding a verified APK that can be installed now.
 */
package app.update

import java.io.File

data class Ready(val apk: File) : UpdateState
