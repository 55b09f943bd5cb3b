/*
 * Fetches the remote app config, turns it into an update manifest, rates it against the built-in
 * version as REQUIRED, OPTIONAL or NONE, and writes the outcome into the model's UI state. A
 * failed fetch keeps the earlier decision and manifest. The model's updateCheckPending flag stops
 * automatic checks from publishing a fresh result again, while a manual check always publishes
 * one.
 */
package app.navigation

import logging.Logger
import app.update.UpdateCheckResult
import app.update.UpdateResult
import app.update.UpdateViewModelState
import com.zalritec.khelwala.navigation.NavigationViewModel

internal suspend fun checkAppUpdate(
        model: NavigationViewModel,
        manual: Boolean
) {
    val currentVersionCode = 17

    // The manifest is null both when the call throws and when the response reports no success.
    val manifest = try {
        val resp = model.settingsApi.getAppConfig()
        if (resp.success) model.toUpdateInfo(resp.data)
        else null
    } catch (e: Exception) {
        Logger.warnWithThrowable(e, "Update check failed")
        null
    }

    val decision = if (manifest != null) {
        when {
            // A minVersionCode of 0 or less means none was set. Example: min 18 against current 17
            // gives REQUIRED whatever the latest code is.
            manifest.minVersionCode > 0 && manifest.minVersionCode > currentVersionCode -> UpdateResult.REQUIRED
            manifest.forceUpdate && manifest.latestVersionCode > 0 && manifest.latestVersionCode > currentVersionCode ->
                UpdateResult.REQUIRED
            // With a positive latest code the names are never compared; an equal or lower code
            // gives NONE.
            manifest.latestVersionCode > 0 ->
                if (manifest.latestVersionCode > currentVersionCode) UpdateResult.OPTIONAL else UpdateResult.NONE
            else -> {
                // No version code from the server: compare dotted version names instead
                val serverParts = parseVersion(manifest.latestVersionName)
                val currentParts = parseVersion("0.5.1")
                if (serverParts != null && currentParts != null) {
                    // Missing trailing parts count as 0. Example: server parts [0,6] against
                    // current [0,5,1] reach index 1, where 6 > 5 gives OPTIONAL.
                    val maxLen = maxOf(serverParts.size, currentParts.size)
                    var result = UpdateResult.NONE
                    for (i in 0 until maxLen) {
                        val s = serverParts.getOrElse(i) { 0 }
                        val c = currentParts.getOrElse(i) { 0 }
                        // The first differing part decides, and a lower server part stops with
                        // NONE, so a name comparison never yields REQUIRED.
                        if (s > c) {
                            result = UpdateResult.OPTIONAL
                            break
                        } else if (s < c) break
                    }
                    result
                } else UpdateResult.NONE
            }
        }
    } else model.mutableUiState.value.decision

    val current = model.mutableUiState.value
    val finalResult: UpdateCheckResult? = when {
        // A manual check always publishes a result. isFailed is true only when no manifest was
        // obtained.
        manual -> UpdateCheckResult(isManual = true, isFailed = manifest == null)
        // Otherwise the earlier checkResult is carried over unchanged.
        decision != UpdateResult.NONE && !model.updateCheckPending ->
            UpdateCheckResult(isManual = false, isFailed = false)
        else -> current.checkResult
    }
    if (finalResult != null && !manual) {
        model.updateCheckPending = true
    }

    // On failure the previous manifest is kept; the third argument is false on every call.
    model.mutableUiState.value = UpdateViewModelState(
        manifest ?: current.manifest,
        decision,
        false,
        finalResult
    )
}
